// Stand-in for the maker's wizard library: one step of a wizard.
package com.lf.commons.wizard;

import java.awt.Component;

import javax.swing.ImageIcon;

public interface WizardStep {

    String getTitle();

    /** The short name of the step in the wizard's sidebar */
    String getOverview();

    ImageIcon getIcon();

    Component getComponent();

    void setWizard(Wizard wizard);

    /** Brings the step's state (and the wizard's buttons) up to date */
    void refresh();

    void onEnter();

    void onLeave();

    void onFinish();

    void setNextStep(WizardStep nextStep);

    /** The step after this one, or null for the last */
    WizardStep getNextStep();
}

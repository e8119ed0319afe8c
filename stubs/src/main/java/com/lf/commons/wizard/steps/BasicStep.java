// Stand-in for the maker's wizard library: what the library's steps share: a title, an overview,
// a surrounding border, the next step and the wizard.
package com.lf.commons.wizard.steps;

import com.lf.commons.config.Settings;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.settings.SettingsReceiver;
import com.lf.commons.wizard.Wizard;
import com.lf.commons.wizard.WizardStep;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

public abstract class BasicStep extends JPanel implements WizardStep, SettingsReceiver {

    private String title = "";
    private String overview = "";
    private WizardStep nextStep;
    protected Wizard wizard;

    protected BasicStep() {
        super(new BorderLayout());
    }

    public void setTitle(String title) { this.title = title; }

    public String getTitle() { return title; }

    public void setOverview(String overview) { this.overview = overview; }

    public String getOverview() { return overview; }

    public ImageIcon getIcon() { return null; }

    public Component getComponent() { return this; }

    public void setWizard(Wizard wizard) { this.wizard = wizard; }

    public void setSurroundBorder(Border border) { setBorder(border); }

    /** The steps lay out their own rows */
    public void setRowGap(int rowGap) { }

    public void setNextStep(WizardStep nextStep) { this.nextStep = nextStep; }

    public WizardStep getNextStep() { return nextStep; }

    public void refresh() { }

    public void onEnter() { }

    public void onLeave() { }

    public void onFinish() { }

    /** The choices made in this step */
    public abstract Settings getSettings();

    public void unitRegistered(SettingsManager manager, String unitName) { }

    public void unitUnregistered(SettingsManager manager, String unitName) { }
}

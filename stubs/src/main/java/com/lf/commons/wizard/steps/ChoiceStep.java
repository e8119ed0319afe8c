// Stand-in for the maker's wizard library: the step that chooses one option by radio buttons
// ("SELECTION": the key chosen); each option may lead to its own next step.
package com.lf.commons.wizard.steps;

import com.lf.commons.config.Settings;
import com.lf.commons.wizard.WizardStep;

import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ChoiceStep extends BasicStep {

    private final LinkedHashMap<String, JRadioButton> options = new LinkedHashMap<>();
    private final LinkedHashMap<String, WizardStep> nextSteps = new LinkedHashMap<>();
    private final ButtonGroup group = new ButtonGroup();
    private final JPanel optionPanel = new JPanel(new GridLayout(0, 1));

    public ChoiceStep() {
        add(optionPanel, java.awt.BorderLayout.NORTH);
    }

    public void addOption(String key, String label, WizardStep next) {
        JRadioButton button = new JRadioButton(label);
        button.setName(key);
        button.addItemListener(e -> refresh());
        group.add(button);
        optionPanel.add(button);
        options.put(key, button);
        nextSteps.put(key, next);
    }

    public void setSelectedOption(String key) {
        options.get(key).setSelected(true);
    }

    private String selected() {
        for (Map.Entry<String, JRadioButton> option : options.entrySet()) if (option.getValue().isSelected()) return option.getKey();
        return null;
    }

    /** Next or Finish, as the option chosen leads on or not */
    public void refresh() {
        if (wizard == null) return;
        wizard.setNextEnabled(getNextStep() != null);
        wizard.setFinishEnabled(getNextStep() == null);
    }

    /** The next step of the option chosen */
    public WizardStep getNextStep() {
        String key = selected();
        return (key != null) ? nextSteps.get(key) : super.getNextStep();
    }

    public Settings getSettings() {
        Settings settings = new Settings();
        settings.put("SELECTION", selected());
        return settings;
    }

    public void configureUnit(String unitName, Settings settings) {
        String key = (String) settings.read(unitName + ":selection", String.class);
        if (key != null && options.containsKey(key)) setSelectedOption(key);
    }

    public void storeUnit(String unitName, Settings settings) {
        if (selected() != null) settings.setValue(unitName + ":selection", selected());
    }
}

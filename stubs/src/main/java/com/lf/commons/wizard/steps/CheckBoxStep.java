// Stand-in for the maker's wizard library: the step that chooses several options by check boxes
// ("SELECTION_ARRAY": the keys chosen); at least the minimum number stays chosen.
package com.lf.commons.wizard.steps;

import com.lf.commons.config.Settings;
import com.lf.commons.settings.SettingsUtils;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CheckBoxStep extends BasicStep {

    private final LinkedHashMap<String, JCheckBox> options = new LinkedHashMap<>();
    private final JPanel optionPanel = new JPanel(new GridLayout(0, 1));
    private int minSelected;

    public CheckBoxStep() {
        add(optionPanel);
    }

    public void addOption(String key, String label) {
        JCheckBox box = new JCheckBox(label);
        box.setName(key);
        box.addItemListener(e -> refresh());
        options.put(key, box);
    }

    public void setSelectedOption(String key) {
        options.get(key).setSelected(true);
    }

    public void setMinSelected(int minSelected) {
        this.minSelected = minSelected;
    }

    public void setOptionLayout(LayoutManager layout) {
        optionPanel.setLayout(layout);
    }

    /** Lays the check boxes out */
    public void buildOptions() {
        optionPanel.removeAll();
        for (JCheckBox box : options.values()) optionPanel.add(box);
        optionPanel.revalidate();
    }

    /** True if keys holds key */
    public static boolean contains(String[] keys, String key) {
        for (String element : keys) if (element.equals(key)) return true;
        return false;
    }

    private String[] selected() {
        Vector<String> keys = new Vector<>();
        for (Map.Entry<String, JCheckBox> option : options.entrySet()) if (option.getValue().isSelected()) keys.add(option.getKey());
        return keys.toArray(new String[0]);
    }

    /** Next and Finish only while enough options are chosen */
    public void refresh() {
        if (wizard == null) return;
        boolean enough = selected().length >= minSelected;
        wizard.setNextEnabled(enough && getNextStep() != null);
        wizard.setFinishEnabled(enough && getNextStep() == null);
    }

    public Settings getSettings() {
        Settings settings = new Settings();
        settings.put("SELECTION_ARRAY", selected());
        return settings;
    }

    public void configureUnit(String unitName, Settings settings) {
        for (Map.Entry<String, JCheckBox> option : options.entrySet()) {
            SettingsUtils.configureComponent(unitName, settings, option.getValue(), option.getKey());
        }
    }

    public void storeUnit(String unitName, Settings settings) {
        for (Map.Entry<String, JCheckBox> option : options.entrySet()) {
            SettingsUtils.storeComponent(unitName, settings, option.getValue(), option.getKey());
        }
    }
}

// Stand-in for the maker's settings library: restores and stores the state of controls under
// the key "<unit>:<key>".
package com.lf.commons.settings;

import com.lf.commons.config.Settings;

import javax.swing.AbstractButton;

public class SettingsUtils {

    /** Selects the button as stored; keeps its state when nothing is stored */
    public static void configureButton(String unitName, Settings settings, AbstractButton button, String key) {
        Object value = settings.getValue(unitName + ":" + key, Boolean.class, null);
        if (value != null) button.setSelected((Boolean) value);
    }

    public static void storeButton(String unitName, Settings settings, AbstractButton button, String key) {
        settings.setValue(unitName + ":" + key, button.isSelected());
    }
}

// Stand-in for the maker's GUI library: the "show this dialog again" flags, kept in the option
// properties as "<group>.<flag>".
package com.lf.commons.gui.options;

import java.util.Properties;

public class SuppressedOptions {

    public static boolean isEnabled(String group, Properties store, String flag, boolean def) {
        return Boolean.parseBoolean(store.getProperty(group + "." + flag, String.valueOf(def)));
    }

    public static void setEnabled(String group, Properties store, String flag, boolean enabled) {
        store.setProperty(group + "." + flag, String.valueOf(enabled));
    }
}

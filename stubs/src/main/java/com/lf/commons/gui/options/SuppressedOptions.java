// Stand-in for the maker's GUI library: the options page of the "show this dialog again" flags, kept in the option
// properties as "<group>.<flag>".
package com.lf.commons.gui.options;

import com.lf.commons.util.ValueMap;

import java.util.Map;
import java.util.Properties;

public class SuppressedOptions extends TitledOptions {

    public static void register(String group, Properties props, ValueMap flags) {
        for (Map.Entry<String, Object> flag : flags.entrySet()) props.setProperty(group + "." + flag.getKey(), String.valueOf(flag.getValue()));
    }

    public static boolean isEnabled(String group, Properties store, String flag, boolean def) {
        return Boolean.parseBoolean(store.getProperty(group + "." + flag, String.valueOf(def)));
    }

    public static void setEnabled(String group, Properties store, String flag, boolean enabled) {
        store.setProperty(group + "." + flag, String.valueOf(enabled));
    }
}

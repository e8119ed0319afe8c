// Stand-in for the maker's GUI library: the options page of drag and drop.
package com.lf.commons.gui.options;

import com.lf.commons.util.ValueMap;

import java.util.Map;
import java.util.Properties;

public class DragAndDropOptions extends TitledOptions {

    public static void register(String group, Properties props, boolean enabled) {
        props.setProperty(group + ".enabled", String.valueOf(enabled));
    }

    public static void register(String group, Properties props, ValueMap flags) {
        for (Map.Entry<String, Object> flag : flags.entrySet()) props.setProperty(group + "." + flag.getKey(), String.valueOf(flag.getValue()));
    }
}

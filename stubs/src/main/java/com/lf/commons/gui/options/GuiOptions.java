// Stand-in for the maker's GUI library: the options page of the windows.
package com.lf.commons.gui.options;

import java.util.Properties;
import java.util.logging.Level;

public class GuiOptions extends TitledOptions {

    public static void register(String group, Properties props, int scale, boolean animation, int tooltipDelay, int tooltipDuration,
            boolean scrollRestore, Level logLevel, boolean splash, boolean systemTray, int autosaveSeconds) {
        props.setProperty(group + ".scale", String.valueOf(scale));
        props.setProperty(group + ".animation", String.valueOf(animation));
        props.setProperty(group + ".tooltipDelay", String.valueOf(tooltipDelay));
        props.setProperty(group + ".tooltipDuration", String.valueOf(tooltipDuration));
        props.setProperty(group + ".ScrollRestore", String.valueOf(scrollRestore));
        props.setProperty(group + ".logLevel", logLevel.getName());
        props.setProperty(group + ".splash", String.valueOf(splash));
        props.setProperty(group + ".systemTray", String.valueOf(systemTray));
        props.setProperty(group + ".autosaveSeconds", String.valueOf(autosaveSeconds));
    }

    public static boolean isScrollRestore(String group, Properties store, boolean def) {
        return Boolean.parseBoolean(store.getProperty(group + ".ScrollRestore", String.valueOf(def)));
    }

    public static void setScrollRestore(String group, Properties store, boolean value) {
        store.setProperty(group + ".ScrollRestore", String.valueOf(value));
    }
}

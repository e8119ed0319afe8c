// Stand-in for the maker's GUI library: the options page of the file system window: which directory it opens.
package com.lf.commons.gui.options;

import java.util.Properties;

public class FileSystemOptions extends TitledOptions {

    public static final String DEFAULT_UNIT_MODE = "home";

    public static void register(String group, Properties props, String unitMode, String unitDir) {
        props.setProperty(group + ".unitMode", unitMode);
        props.setProperty(group + ".unitDir", unitDir);
    }

    public static Object getUnitMode(String group, Properties store, Object def) {
        return store.getProperty(group + ".unitMode", String.valueOf(def));
    }

    public static Object getUnitDir(String group, Properties store, String def) {
        return store.getProperty(group + ".unitDir", def);
    }
}

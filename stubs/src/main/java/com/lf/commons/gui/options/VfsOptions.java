// Stand-in for the maker's GUI library: the options page of the network files window.
package com.lf.commons.gui.options;

import java.util.Properties;

public class VfsOptions extends TitledOptions {

    public static final String DEFAULT_UNIT_MODE = "home";

    public static void register(String group, Properties props, String unitMode, boolean reconnect, int maxSessions) {
        props.setProperty(group + ".unitMode", unitMode);
        props.setProperty(group + ".reconnect", String.valueOf(reconnect));
        props.setProperty(group + ".maxSessions", String.valueOf(maxSessions));
    }

    public static Object getUnitMode(String group, Properties store, Object def) {
        return store.getProperty(group + ".unitMode", String.valueOf(def));
    }
}

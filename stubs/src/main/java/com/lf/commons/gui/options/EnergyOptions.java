// Stand-in for the maker's GUI library: the options page of power saving.
package com.lf.commons.gui.options;

import java.util.Properties;

public class EnergyOptions extends TitledOptions {

    public static void register(String group, Properties props, int idleMinutes, boolean powerSave) {
        props.setProperty(group + ".idleMinutes", String.valueOf(idleMinutes));
        props.setProperty(group + ".powerSave", String.valueOf(powerSave));
    }
}

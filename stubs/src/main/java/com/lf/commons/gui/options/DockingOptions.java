// Stand-in for the maker's GUI library: the options page of the docking windows.
package com.lf.commons.gui.options;

import java.util.Properties;

public class DockingOptions extends TitledOptions {

    public static final String DEFAULT_MODE = "tabbed";

    public static void register(String group, Properties props, boolean floating, String mode, boolean showTitles, boolean showTabs, boolean restoreLayout) {
        props.setProperty(group + ".floating", String.valueOf(floating));
        props.setProperty(group + ".mode", mode);
        props.setProperty(group + ".showTitles", String.valueOf(showTitles));
        props.setProperty(group + ".showTabs", String.valueOf(showTabs));
        props.setProperty(group + ".restoreLayout", String.valueOf(restoreLayout));
    }
}

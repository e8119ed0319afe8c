// Stand-in for the maker's GUI library: the options page of the text editor.
package com.lf.commons.gui.options;

import java.util.Properties;

public class EditorOptions extends TitledOptions {

    public static final String DEFAULT_THEME = "default";
    public static final String DEFAULT_FONT = "Monospaced-12";

    public static void register(String group, Properties props, String theme, String font) {
        props.setProperty(group + ".theme", theme);
        props.setProperty(group + ".font", font);
    }
}

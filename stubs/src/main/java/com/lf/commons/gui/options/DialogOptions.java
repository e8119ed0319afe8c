// Stand-in for the maker's GUI library: the options page of dialogs: the file chooser style and the task dialog timeout.
package com.lf.commons.gui.options;

import com.lf.commons.gui.FileChooserStyle;

import java.util.Properties;

public class DialogOptions extends TitledOptions {

    public static final FileChooserStyle DEFAULT_FILE_CHOOSER_STYLE = FileChooserStyle.SWING;

    public static void register(String group, Properties props, FileChooserStyle style, int taskDialogTimeout) {
        props.setProperty(group + ".fileChooserStyle", style.name());
        props.setProperty(group + ".taskDialogTimeout", String.valueOf(taskDialogTimeout));
    }

    public static FileChooserStyle getFileChooserStyle(String group, Properties store, FileChooserStyle def) {
        return FileChooserStyle.valueOf(store.getProperty(group + ".fileChooserStyle", def.name()));
    }

    public static int getTaskDialogTimeout(String group, Properties store, int def) {
        return Integer.parseInt(store.getProperty(group + ".taskDialogTimeout", String.valueOf(def)));
    }
}

// Stand-in for the maker's GUI library: the options page of downloads: how and where files are downloaded.
package com.lf.commons.gui.options;

import java.io.File;
import java.util.Properties;

public class DownloadOptions extends TitledOptions {

    public static final String DEFAULT_MODE = "ask";

    public static void register(String group, Properties props, String mode, String directory) {
        props.setProperty(group + ".mode", mode);
        props.setProperty(group + ".directory", directory);
    }

    /** The directory downloads go to when none is kept (the program keeps it in its own options) */
    public void setDirectory(File directory) {
    }
}

// Stand-in for the maker's GUI library: the options page of downloads: how and where files are downloaded.
package com.lf.commons.gui.options;

import java.io.File;
import java.util.Properties;

public class DownloadOptions extends TitledOptions {

    public static final String DEFAULT_MODE = "ask";

    private File directory;

    public static void register(String group, Properties props, String mode, String directory) {
        props.setProperty(group + ".mode", mode);
        props.setProperty(group + ".directory", directory);
    }

    /** The directory downloads go to when none is kept */
    public void setDirectory(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}

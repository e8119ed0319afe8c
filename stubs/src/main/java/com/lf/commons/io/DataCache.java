// Stand-in for the maker's io library: where downloaded URL data is kept, and whether it is.
package com.lf.commons.io;

import java.io.File;

public class DataCache {

    private static final DataCache INSTANCE = new DataCache();
    private File directory;
    private boolean enabled;

    public static DataCache getInstance() {
        return INSTANCE;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

// Stand-in for the maker's io library: where downloaded URL data is kept, and whether it is.
package com.lf.commons.io;

import java.io.File;

public class DataCache {

    private static final DataCache INSTANCE = new DataCache();
    private boolean enabled;

    public static DataCache getInstance() {
        return INSTANCE;
    }

    /** Where the data is kept (the program's download directory holds it) */
    public void setDirectory(File directory) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

// Stand-in for the maker's io library.
package com.lf.commons.io;

import java.io.File;

public class FileUtil {

    /** Creates the directory if needed; true if it is one afterwards */
    public static boolean ensureDirectory(File dir) {
        dir.mkdirs();
        return dir.isDirectory();
    }
}

// Stand-in for the maker's system library: facts about where the program runs.
package com.lf.commons.system;

import java.io.File;

public class Environment {

    /** True if the user's home directory (where the configuration lives) can be written */
    public static boolean isWritable() {
        return new File(System.getProperty("user.home")).canWrite();
    }
}

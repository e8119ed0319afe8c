// Stand-in for the maker's util library: the operating system.
package com.lf.commons.util;

public class OS {

    public static boolean isMac() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}

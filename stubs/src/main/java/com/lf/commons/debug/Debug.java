// Stand-in for the maker's debug library: whether debug output is on (system property "debug").
package com.lf.commons.debug;

public class Debug {

    public static boolean isEnabled() {
        return Boolean.getBoolean("debug");
    }
}

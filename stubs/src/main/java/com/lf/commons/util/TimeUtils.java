// Stand-in for the maker's util library: time helpers.
package com.lf.commons.util;

public class TimeUtils {

    /** Cuts a time in milliseconds down to whole seconds, the precision of the times in digest files */
    public static long normalize(long millis) {
        return millis - Math.floorMod(millis, 1000L);
    }
}

// Stand-in for the maker's util library: small static helpers.
package com.lf.commons.util;

public class CommonUtils {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** True if value is an Integer found in array */
    public static boolean contains(Object value, int[] array) {
        for (int element : array) {
            if (value instanceof Integer && (Integer) value == element) return true;
        }
        return false;
    }
}

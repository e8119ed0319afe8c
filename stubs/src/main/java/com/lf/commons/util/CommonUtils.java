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

    /** A size such as "10M", "8K", "1G" or "500" in bytes */
    public static long parseSize(String size) {
        String text = size.trim().toUpperCase();
        int shift = "KMGT".indexOf(text.isEmpty() ? ' ' : text.charAt(text.length() - 1)) + 1;
        if (shift > 0) text = text.substring(0, text.length() - 1).trim();
        return Long.parseLong(text) << (10 * shift);
    }
}

// Stand-in for the maker's util library: text helpers.
package com.lf.commons.util;

public class StringUtils {

    /** True if the name matches the mask, a regular expression */
    public static boolean matchesMask(String name, String mask) {
        return name.matches(mask);
    }

    /** Replaces each match of the regular expression by the literal replacement */
    public static String replace(String text, String regex, String replacement) {
        return com.lf.commons.text.TextUtils.replacePatterns(text, new String[] { regex }, new String[] { replacement });
    }
}

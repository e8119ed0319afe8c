// Stand-in for the maker's util library: text helpers.
package com.lf.commons.util;

import java.util.regex.Matcher;

public class StringUtils {

    /** True if the name matches the mask, a regular expression */
    public static boolean matchesMask(String name, String mask) {
        return name.matches(mask);
    }

    /** Replaces each match of the regular expression by the literal replacement */
    public static String replace(String text, String regex, String replacement) {
        return text.replaceAll(regex, Matcher.quoteReplacement(replacement));
    }
}

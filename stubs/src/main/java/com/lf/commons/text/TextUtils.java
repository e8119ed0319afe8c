// Stand-in for the maker's text library: replacing in texts.
package com.lf.commons.text;

import java.util.regex.Matcher;

public class TextUtils {

    /** Replaces every occurrence of the literal text in buffer */
    public static void replace(StringBuffer buffer, String literal, String replacement) {
        int index = buffer.indexOf(literal);
        while (index >= 0) {
            buffer.replace(index, index + literal.length(), replacement);
            index = buffer.indexOf(literal, index + replacement.length());
        }
    }

    /** Replaces each regex of patterns by the replacement of the same index, taken literally */
    public static String replacePatterns(String text, String[] patterns, String[] replacements) {
        for (int i = 0; i < patterns.length; i++) {
            text = text.replaceAll(patterns[i], Matcher.quoteReplacement(replacements[i]));
        }
        return text;
    }
}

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

    public static String join(String[] parts, String separator) {
        return String.join(separator, parts);
    }

    /** The paths of the files joined by the separator */
    public static String joinFiles(java.io.File[] files, String separator) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getPath();
        return join(paths, separator);
    }

    /** True if the text is a valid regular expression */
    public static boolean isValidRegex(String text) {
        try {
            java.util.regex.Pattern.compile(text);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The text with &, <, >, " and ' written as XML entities */
    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** The text as it reads after encoding it in the charset and decoding it again */
    public static String recode(String text, String encoding) throws java.io.UnsupportedEncodingException {
        return new String(text.getBytes(encoding), encoding);
    }

    /** The text without its first count lines */
    public static String removeLines(String text, int count, String lineSeparator) {
        for (int i = 0; i < count; i++) {
            int end = text.indexOf(lineSeparator);
            text = (end < 0) ? "" : text.substring(end + lineSeparator.length());
        }
        return text;
    }

    /**
     * The rows as a table: each column as wide as its widest cell, the columns separated by gap
     * blanks, one row per line; null cells are empty.
     */
    public static String formatTable(Object[][] rows, int gap, String lineSeparator) {
        String separator = (lineSeparator != null) ? lineSeparator : System.lineSeparator();
        int columns = 0;
        for (Object[] row : rows) columns = Math.max(columns, row.length);
        int[] widths = new int[columns];
        for (Object[] row : rows) for (int c = 0; c < row.length; c++) widths[c] = Math.max(widths[c], String.valueOf(row[c] == null ? "" : row[c]).length());
        StringBuilder table = new StringBuilder();
        for (Object[] row : rows) {
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < row.length; c++) {
                String cell = String.valueOf(row[c] == null ? "" : row[c]);
                line.append(cell);
                if (c < row.length - 1) line.append(" ".repeat(widths[c] - cell.length() + gap));
            }
            table.append(line.toString().stripTrailing()).append(separator);
        }
        return table.toString();
    }

    /** Replaces each regex of patterns by the replacement of the same index, taken literally */
    public static String replacePatterns(String text, String[] patterns, String[] replacements) {
        for (int i = 0; i < patterns.length; i++) {
            text = text.replaceAll(patterns[i], Matcher.quoteReplacement(replacements[i]));
        }
        return text;
    }
}

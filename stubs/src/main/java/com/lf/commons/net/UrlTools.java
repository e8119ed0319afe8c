// Stand-in for the maker's network library.
package com.lf.commons.net;

public class UrlTools {

    /** True if the text has the form of a URL: a scheme of two or more letters and ":" */
    public static boolean isUrl(String text) {
        return text.matches("[A-Za-z][A-Za-z0-9+.-]+:.*");
    }
}

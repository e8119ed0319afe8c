// Stand-in for the maker's util library: the kinds of task dialogs.
package com.lf.commons.util;

public class DialogTypes {

    /** A plain progress dialog */
    public static final int DEFAULT = 0;

    public static int getDefault() {
        return DEFAULT;
    }
}

// Stand-in for the maker's util library: small helpers of the command line.
package com.lf.commons.util;

import java.util.Vector;

public class Utils {

    public static String getUserHome() {
        return System.getProperty("user.home");
    }

    /** True if the arguments may be written "--name" and are converted to "-name" */
    public static boolean needsArgumentConversion() {
        return true;
    }

    /** Copies the elements of vector into array */
    public static void copyInto(Vector vector, Object[] array) {
        vector.copyInto(array);
    }
}

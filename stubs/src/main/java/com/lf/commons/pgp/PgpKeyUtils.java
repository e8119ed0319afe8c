// Stand-in for the maker's PGP library: texts of PGP keys.
package com.lf.commons.pgp;

public class PgpKeyUtils {

    /** A key id as 16 upper-case hex digits */
    public static String formatKeyId(long keyId) {
        return String.format("%016X", keyId);
    }

    /** The name of a user id "Name <email>" */
    public static String extractName(String userId) {
        int open = userId.indexOf('<');
        return (open < 0) ? userId.trim() : userId.substring(0, open).trim();
    }

    /** The e-mail address of a user id "Name <email>", or null */
    public static String extractEmail(String userId) {
        int open = userId.indexOf('<');
        int close = userId.indexOf('>', open + 1);
        return (open < 0 || close < 0) ? null : userId.substring(open + 1, close).trim();
    }
}

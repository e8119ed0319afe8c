// Stand-in for the maker's util library: values of the program's configuration that do not depend
// on the user's choices: the PGP armor header version (current and earlier), and the user's
// password of the secure archive (the login name).
package com.lf.commons.util;

public class ConfigStore {

    private final String headerVersion;
    private final String legacyHeaderVersion;

    public ConfigStore(String headerVersion, String legacyHeaderVersion) {
        this.headerVersion = headerVersion;
        this.legacyHeaderVersion = legacyHeaderVersion;
    }

    /** True if the value matches the pattern (a regular expression) */
    public static boolean matches(String pattern, String value) {
        return value != null && value.matches(pattern);
    }

    public String getHeaderVersion() {
        return headerVersion;
    }

    public String getLegacyHeaderVersion() {
        return legacyHeaderVersion;
    }

    public String getUserPassword() {
        return System.getProperty("user.name", "");
    }
}

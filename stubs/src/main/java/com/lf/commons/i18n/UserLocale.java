// Stand-in for the maker's i18n library: the locale a user chose, such as eng_US.
package com.lf.commons.i18n;

public class UserLocale extends LocaleInfo {

    public UserLocale(String language, String country) {
        super(language, country);
    }

    /** Reads "<language>_<country>" (as toString writes it) */
    public static UserLocale parse(String text) {
        String[] parts = text.trim().split("[_-]");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) throw new IllegalArgumentException("Invalid locale " + text);
        return new UserLocale(parts[0], parts[1]);
    }

    public String getLanguage() {
        return language;
    }
}

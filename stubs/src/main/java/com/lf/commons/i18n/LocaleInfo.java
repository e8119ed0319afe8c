// Stand-in for the maker's i18n library: a locale of the program's texts, written "<language>_<country>"
// with a three-letter language (such as eng_US).
package com.lf.commons.i18n;

public class LocaleInfo {

    protected final String language;
    protected final String country;

    public LocaleInfo(String language, String country) {
        this.language = language;
        this.country = country;
    }

    public String toString() {
        return language + "_" + country;
    }

    public boolean equals(Object other) {
        return other instanceof LocaleInfo && other.toString().equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }
}

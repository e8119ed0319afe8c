// Stand-in for the maker's i18n library: helpers for lists of locales.
package com.lf.commons.i18n;

import java.util.Vector;

public class LocaleUtils {

    public static String join(Vector locales, String separator) {
        StringBuilder text = new StringBuilder();
        for (Object locale : locales) text.append((text.length() > 0) ? separator : "").append(locale);
        return text.toString();
    }

    /** The locale equal to wanted, else the first of the same language, else the first one */
    public static UserLocale bestMatch(Vector locales, UserLocale wanted) {
        for (Object locale : locales) if (locale.equals(wanted)) return (UserLocale) locale;
        for (Object locale : locales) if (((UserLocale) locale).getLanguage().equals(wanted.getLanguage())) return (UserLocale) locale;
        return locales.isEmpty() ? null : (UserLocale) locales.get(0);
    }
}

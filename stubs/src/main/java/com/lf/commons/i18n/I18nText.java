// Stand-in for the maker's i18n library: one default text, read by MessageBundle and Commons.
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface I18nText {
    String key();
    String text();
}

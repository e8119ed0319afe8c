// Stand-in for the maker's i18n library: one default text, read by MessageBundle.
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LocalizedString {
    String key();
    String value();
}

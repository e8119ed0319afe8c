// Stand-in for the maker's i18n library: one message text by id, read by MessageBundle.
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MessageEntry {
    String id();
    String text();
}

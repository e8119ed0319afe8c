// Stand-in for the maker's i18n library: the message texts of a class by id, read by MessageBundle.
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MessageCatalog {
    MessageEntry[] entries();
}

// Stand-in for the maker's i18n library: one default text, read by MessageBundle; the element
// "bundle" holds the key and "key" the text.
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface I18NValue {
    String bundle();
    String key();
}

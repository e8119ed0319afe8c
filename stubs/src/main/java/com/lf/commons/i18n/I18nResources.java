// Stand-in for the maker's i18n library: the default texts of a class, read by MessageBundle.
package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface I18nResources {
    I18nResource[] value();
}

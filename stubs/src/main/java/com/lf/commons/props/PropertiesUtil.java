// Stand-in for the maker's properties library.
package com.lf.commons.props;

import java.util.Properties;

public class PropertiesUtil {

    /** Adds the properties of source that target does not have */
    public static void merge(Properties source, Properties target) {
        for (String key : source.stringPropertyNames()) {
            if (!target.containsKey(key)) target.setProperty(key, source.getProperty(key));
        }
    }
}

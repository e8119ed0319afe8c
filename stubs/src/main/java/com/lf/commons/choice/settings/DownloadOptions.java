// Stand-in for the maker's choice library: the limits of URL downloads, kept in the option
// properties as "<unit>.maxUrls" and "<unit>.maxUrlsLength".
package com.lf.commons.choice.settings;

import java.util.Properties;

public class DownloadOptions {

    /** The most URLs transferred without asking */
    public static int getInt(String unit, Properties properties, int def) {
        return Integer.parseInt(properties.getProperty(unit + ".maxUrls", String.valueOf(def)));
    }

    /** The most bytes of URLs transferred without asking, such as "1G" */
    public static String getString(String unit, Properties properties, String def) {
        return properties.getProperty(unit + ".maxUrlsLength", def);
    }
}

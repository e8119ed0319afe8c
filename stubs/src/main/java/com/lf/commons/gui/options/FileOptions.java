// Stand-in for the maker's GUI library: the options page of files: PGP header version and local URL data (caching), kept as
// "<group>.<name>" in the option properties.
package com.lf.commons.gui.options;

import java.util.Properties;

public class FileOptions extends TitledOptions {

    public static void register(String group, Properties props, String headerVersion, boolean urlLocalData, boolean urlLocalDataCaching) {
        props.setProperty(group + ".headerVersion", headerVersion);
        props.setProperty(group + ".urlLocalData", String.valueOf(urlLocalData));
        props.setProperty(group + ".urlLocalDataCaching", String.valueOf(urlLocalDataCaching));
    }

    public static String getHeaderVersion(String group, Properties store, String def) {
        return store.getProperty(group + ".headerVersion", def);
    }

    public static void setHeaderVersion(String group, Properties store, String version) {
        store.setProperty(group + ".headerVersion", version);
    }

    public static boolean isUrlLocalData(String group, Properties store, boolean def) {
        return Boolean.parseBoolean(store.getProperty(group + ".urlLocalData", String.valueOf(def)));
    }

    public static boolean isUrlLocalDataCaching(String group, Properties store, boolean def) {
        return Boolean.parseBoolean(store.getProperty(group + ".urlLocalDataCaching", String.valueOf(def)));
    }
}

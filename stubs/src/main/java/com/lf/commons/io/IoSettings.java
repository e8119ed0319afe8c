// Stand-in for the maker's io library: the settings of reading and copying files and URLs.
package com.lf.commons.io;

public class IoSettings {

    private static final IoSettings DEFAULT = new IoSettings();

    /** The size of the buffer used to copy */
    public final int bufferSize = 65536;

    public static IoSettings getDefault() {
        return DEFAULT;
    }
}

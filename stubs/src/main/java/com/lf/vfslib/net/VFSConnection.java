// Stand-in for the maker's VFS library: the options (credentials and settings) of a connection.
package com.lf.vfslib.net;

import org.apache.commons.vfs2.FileSystemOptions;

public class VFSConnection {

    private final FileSystemOptions options;

    public VFSConnection(FileSystemOptions options) {
        this.options = options;
    }

    public FileSystemOptions getOptions() {
        return options;
    }
}

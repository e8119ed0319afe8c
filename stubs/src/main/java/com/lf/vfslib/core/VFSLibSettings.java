// Stand-in for the maker's VFS library: the file system managers, handing on to commons-vfs2.
package com.lf.vfslib.core;

import com.lf.vfslib.net.VFSFileSystemManager;

public class VFSLibSettings {

    private static final VFSFileSystemManager MANAGER = new VFSFileSystemManager();
    private static final VFSLibSettings SHARED = new VFSLibSettings();

    /** The manager for network URLs */
    public static VFSFileSystemManager getManagerNetwork() {
        return MANAGER;
    }

    /** The manager for URLs of all schemes */
    public static VFSFileSystemManager getManagerAllProtocols() {
        return MANAGER;
    }

    public static VFSLibSettings getSharedInstance() {
        return SHARED;
    }

    /** The library's release notes: none (null) */
    public byte[] getReleaseNotes() {
        return null;
    }
}

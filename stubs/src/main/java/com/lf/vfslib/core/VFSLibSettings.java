// Stand-in for the maker's VFS library: the file system managers, handing on to commons-vfs2.
package com.lf.vfslib.core;

import com.lf.vfslib.net.VFSConnection;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

public class VFSLibSettings {

    /** Resolves URLs with the options of a connection */
    public static class Manager {

        public FileObject resolveFile(String uri, VFSConnection connection) throws FileSystemException {
            return VFS.getManager().resolveFile(uri, (connection == null) ? null : connection.getOptions());
        }
    }

    private static final Manager NETWORK = new Manager();
    private static final VFSLibSettings SHARED = new VFSLibSettings();

    public static VFSLibSettings getSharedInstance() {
        return SHARED;
    }

    /** The library's release notes: none (null) */
    public byte[] getReleaseNotes() {
        return null;
    }

    /** The manager for network URLs */
    public static Manager getManagerNetwork() {
        return NETWORK;
    }
}

// Stand-in for the maker's VFS library: resolves URLs with the options of a connection, handing
// on to commons-vfs2.
package com.lf.vfslib.net;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

public class VFSFileSystemManager {

    public FileObject resolveFile(String uri, VFSConnection connection) throws FileSystemException {
        return VFS.getManager().resolveFile(uri, (connection == null) ? null : connection.getOptions());
    }
}

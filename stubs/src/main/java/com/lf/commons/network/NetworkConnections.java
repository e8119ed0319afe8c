// Stand-in for the maker's network library: the network sessions of the program, over a file
// system manager (the unit "NetworkConnections" of the configuration).
package com.lf.commons.network;

import com.lf.vfslib.net.VFSFileSystemManager;

public class NetworkConnections {

    private final VFSFileSystemManager manager;

    public NetworkConnections(VFSFileSystemManager manager) {
        this.manager = manager;
    }

    public VFSFileSystemManager getManager() {
        return manager;
    }
}

// Stand-in for the maker's UI library: the window that hosts a tool and its dialogs.
package com.lf.commons.ui;

import com.lf.commons.ui.tools.ToolHost;

import java.awt.Frame;

public class HostFrame {

    private final Frame frame;

    public HostFrame(Frame frame) {
        this.frame = frame;
    }

    public Frame getFrame() {
        return frame;
    }

    /** True if the host is a window of its own rather than a tab of the main window */
    public static boolean isLocal(ToolHost host) {
        return host != null && host.getOwner() != host;
    }
}

// Stand-in for the maker's UI library: the window that hosts a tool's tabs.
package com.lf.commons.ui.tools;

public interface ToolHost {

    void addTab(ToolTab tab);

    /** The host that owns this one (itself for the main window) */
    ToolHost getOwner();

    /** Lets go of a tool host that this one owns */
    void releaseTool(ToolHost host);
}

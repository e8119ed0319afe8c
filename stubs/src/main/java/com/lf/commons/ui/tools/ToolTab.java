// Stand-in for the maker's UI library: a tab shown by a tool host.
package com.lf.commons.ui.tools;

public interface ToolTab {

    String getTitle();

    /** Called by the host when the tab's window closes */
    void close();
}

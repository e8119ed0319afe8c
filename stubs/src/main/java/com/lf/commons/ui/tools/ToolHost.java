// Stand-in for the maker's UI library: the window that hosts a tool's dialogs.
package com.lf.commons.ui.tools;

public interface ToolHost {
}

// Stand-in for the maker's UI library: a tab shown by a tool host.
package com.lf.commons.ui.tools;

public interface ToolTab {
}

// Stand-in for the maker's UI library: the window that lists URLs.
package com.lf.commons.ui.vfs;

public class VfsManagerView {
}

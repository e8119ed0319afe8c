// Stand-in for the maker's UI library: the window that lists local files.
package com.lf.commons.ui.filemanager;

public class FileManagerView {
}

// Stand-in for the maker's UI library: the window that lists running tasks.
package com.lf.commons.ui.task;

public class ProgressView {
}

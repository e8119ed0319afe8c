// Stand-in for the maker's UI library: where a task shows its progress.
package com.lf.commons.ui.dialogs;

public interface ProgressSink {
}

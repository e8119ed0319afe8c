// Stand-in for the maker's UI library: where a task shows the progress of its current step.
package com.lf.commons.ui.progress;

public interface SecondaryProgressSink {
}

// Stand-in for the maker's UI library: where a task shows the progress of its current step.
package com.lf.commons.ui.progress;

import com.lf.commons.ui.HostFrame;

public interface SecondaryProgressSink {

    HostFrame getHostFrame();

    void hide();
}

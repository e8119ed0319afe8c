// Stand-in for the maker's UI library: where a task shows its progress.
package com.lf.commons.ui.dialogs;

import com.lf.commons.ui.HostFrame;

public interface ProgressSink {

    HostFrame getHostFrame();

    void hide();
}

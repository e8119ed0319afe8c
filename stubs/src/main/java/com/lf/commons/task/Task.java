// Stand-in for the maker's task library: a job that runs in the background and collects its messages.
package com.lf.commons.task;

import java.util.Vector;

public interface Task {

    /** The live list of messages, each String[]{text, "out"|"err"} */
    Vector getMessages();

    /** Starts the job unless it has been started */
    void start();

    /** True while the job runs */
    boolean isRunning();
}

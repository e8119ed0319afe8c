// Stand-in for the maker's task library: what a long job reports to and asks of the task that runs it.
package com.lf.commons.task;

public interface Monitor {

    boolean isCancelled();

    /** Reports a text at a level, "out" or "err" */
    void message(String text, String level);
}

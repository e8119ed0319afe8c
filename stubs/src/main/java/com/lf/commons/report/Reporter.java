// Stand-in for the maker's report library: what a long job reports to and asks of the task that runs it.
package com.lf.commons.report;

public interface Reporter {

    boolean isCancelled();

    /** Reports a text at a level, "out" or "err" */
    void print(String text, String level);
}

// Stand-in for the maker's concurrency library: registers the jobs added to it; their owner runs them.
package com.lf.commons.concurrent;

import java.util.Vector;

public class TaskExecutor {

    private final Vector jobs = new Vector();

    public static TaskExecutor create(Object owner, Object name, Object listener) {
        return new TaskExecutor();
    }

    public void add(Runnable job) {
        jobs.addElement(job);
    }
}

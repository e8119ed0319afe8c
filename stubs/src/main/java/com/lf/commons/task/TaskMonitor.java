// Stand-in for the maker's task library: watches a task from the thread that started it.
package com.lf.commons.task;

public class TaskMonitor {

    /** Starts the task on the first call; true while it runs */
    public boolean poll(Task task) {
        task.start();
        return task.isRunning();
    }
}

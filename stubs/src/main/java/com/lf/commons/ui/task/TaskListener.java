// Stand-in for the maker's UI library: told when the task of a task window starts and ends, and
// when the window opens, closes, or gains or loses the focus.
package com.lf.commons.ui.task;

public interface TaskListener {

    void taskStarted(Task task, String resultStatus, TaskFrame frame);

    void frameOpened(TaskFrame frame);

    void taskFinished(Task task, String resultStatus, TaskFrame frame);

    void frameClosing(TaskFrame frame);

    void frameClosed(TaskFrame frame);

    void frameActivated(TaskFrame frame);

    void frameDeactivated(TaskFrame frame);
}

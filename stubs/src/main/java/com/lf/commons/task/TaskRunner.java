// Stand-in for the maker's task library: runs a job in its own thread, collects its messages and
// progress, and tells it when it is cancelled. Of the presentation values only the title is kept; a
// task run within another reports into that one's window.
package com.lf.commons.task;

import com.lf.commons.report.Reporter;

import java.util.Vector;

import javax.swing.Icon;

public class TaskRunner implements com.lf.commons.ui.task.Task, Monitor, Reporter {

    private final Runnable runnable;
    private final String title;
    private final Vector messages = new Vector();
    private volatile boolean cancelled;
    private volatile float progress;
    private volatile int status;
    private Thread thread;
    // the runner whose window shows this runner's messages: itself, or the task it runs within
    private TaskRunner progressDialog = this;

    public TaskRunner(Runnable runnable, String title, String description, String caption, int dialogType,
            boolean minimizable, boolean resizable, int presentationMode, boolean border, Icon icon,
            boolean enableDescription, boolean enableButtons, boolean enableProgressBar, boolean enableViewer,
            String helpContext, boolean showProgress) {
        this.runnable = runnable;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public float getProgress() {
        return progress;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public Vector getMessages() {
        return progressDialog.messages;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(runnable, String.valueOf(title));
            thread.start();
        }
    }

    public synchronized boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void log(String text) {
        logWithLevel(text, "out");
    }

    public void logWithLevel(String text, String level) {
        getMessages().addElement(new String[] { text, level });
    }

    public void message(String text, String level) {
        logWithLevel(text, level);
    }

    public void print(String text, String level) {
        logWithLevel(text, level);
    }

    public void setProgress(float percent) {
        progress = percent;
    }

    /** The share of current in the range from..total, in percent (0 for an empty range) */
    public static float percent(long from, long total, long current) {
        return (total <= from) ? 0.0F : 100.0F * (current - from) / (total - from);
    }

    /** Sets the status (2 done, 4 invalid input, 5 error, 6 cancelled) and logs its text */
    public void setStatus(int status, String text) {
        this.status = status;
        logWithLevel(text, (status == 2) ? "out" : "err");
    }

    public int getStatus() {
        return status;
    }

    public Object getProgressDialog() {
        return progressDialog;
    }

    /** Reports into the window of the runner that the dialog was taken from */
    public void setProgressDialog(Object progressDialog) {
        this.progressDialog = (progressDialog instanceof TaskRunner) ? (TaskRunner) progressDialog : this;
    }
}

// Stand-in for the maker's UI library: the window of a task. It starts the task, shows its messages
// and progress as they come, offers Cancel while it runs, and tells its listeners when the task
// starts and ends ("done" when it ended with status 2, else "failed").
package com.lf.commons.ui.task;

import com.lf.commons.task.TaskRunner;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

public class TaskFrame extends JPanel {

    private final TaskRunner task;
    private final JTextArea text = new JTextArea(12, 60);
    private final JProgressBar bar = new JProgressBar(0, 100);
    private final JButton cancel = new JButton("Cancel");
    private final Vector<TaskListener> listeners = new Vector<>();
    private final Timer timer = new Timer(200, e -> update());
    private int shown;

    public TaskFrame(TaskRunner task) {
        super(new BorderLayout());
        this.task = task;
        setName(task.getTitle());
        text.setName("messages");
        text.setEditable(false);
        cancel.addActionListener(e -> task.cancel());
        add(bar, BorderLayout.NORTH);
        add(new JScrollPane(text), BorderLayout.CENTER);
        add(cancel, BorderLayout.SOUTH);
    }

    public void addTaskListener(TaskListener listener) {
        listeners.add(listener);
    }

    /** Starts the task and follows it */
    public void start() {
        task.start();
        for (TaskListener listener : listeners) listener.taskStarted(task, "running", this);
        timer.start();
    }

    private void update() {
        boolean running = task.isRunning();
        Vector messages = task.getMessages();
        while (shown < messages.size()) text.append(((String[]) messages.get(shown++))[0] + "\n");
        bar.setValue((int) task.getProgress());
        if (running) return;
        timer.stop();
        cancel.setEnabled(false);
        bar.setValue(100);
        for (TaskListener listener : listeners) listener.taskFinished(task, (task.getStatus() == 2) ? "done" : "failed", this);
    }
}

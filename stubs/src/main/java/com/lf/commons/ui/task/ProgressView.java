// Stand-in for the maker's UI library: the list of the tasks that run and have run, with their
// progress.
package com.lf.commons.ui.task;

import com.lf.commons.ui.DesktopWindow;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ProgressView implements DesktopWindow {

    private final DefaultTableModel model = new DefaultTableModel(new String[] { "Task", "Status" }, 0);
    private final JScrollPane pane = new JScrollPane(new JTable(model));

    public ProgressView() {
        pane.setName("Progress");
    }

    public Component getComponent() {
        return pane;
    }
}

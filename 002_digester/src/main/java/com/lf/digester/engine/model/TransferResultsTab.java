/*
 * Builds a panel with the status text of a synchronization at the top and a tabbed pane below it.
 * The pane has one table per target-set name, and each row comes from the TransferEntry objects
 * stored in the table under that name. Closing the panel takes it off its parent container and
 * then runs the close listener, if one is set.
 */
package com.lf.digester.engine.model;

import com.lf.commons.status.StatusInfo;
import com.lf.commons.ui.tools.ToolTab;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The results of a synchronization: the summary and, per target set, a table of its transfers
 * (source, target, status, comment, duration). Closing it runs the close listener.
 */
public class TransferResultsTab extends JPanel implements ToolTab {

    /**
     * Indexed by the entry's status code, so code 2 has no label and shows as an empty cell.
     */
    private static final String[] STATUS = { "pending", "transferred", "", "failed", "skipped" };

    private final String title;
    private Runnable closeListener;

    public TransferResultsTab(Hashtable transfers, String[] names, String title, Object progressDialog, StatusInfo status) {
        super(new BorderLayout());
        this.title = title;
        add(new JLabel(status.getText()), BorderLayout.NORTH);
        JTabbedPane sets = new JTabbedPane();
        for (String name : names) {
            DefaultTableModel model = new DefaultTableModel(new String[] { "Source", "Target", "Status", "Comment", "ms" }, 0);
            // Each name must map to a Vector of TransferEntry objects; a name with no Vector
            // yields null here and the loop throws a NullPointerException.
            for (Object element : (Vector) transfers.get(name)) {
                TransferEntry entry = (TransferEntry) element;
                // The status is clamped to 0..4 before indexing, so a code of 7 shows "skipped"
                // and -1 shows "pending". A null source or target prints as "null".
                model.addRow(new Object[] { String.valueOf(entry.getSource()), String.valueOf(entry.getTarget()),
                    STATUS[Math.max(0, Math.min(4, entry.getStatus()))], entry.getComment(), entry.getDuration() });
            }
            // A target set with an empty name takes the panel's title as its tab label.
            sets.addTab(name.isEmpty() ? title : name, new JScrollPane(new JTable(model)));
        }
        add(sets, BorderLayout.CENTER);
    }

    public String getTitle() {
        return title;
    }

    /** The tab has no help button */
    public void setHelpId(String helpId) {
    }

    public void setCloseListener(Runnable closeListener) {
        this.closeListener = closeListener;
    }

    /** Closes the tab */
    public void close() {
        // The panel leaves its container first, so the listener runs after it is already gone from
        // view.
        if (getParent() != null) getParent().remove(this);
        if (closeListener != null) closeListener.run();
    }
}

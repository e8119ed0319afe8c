package com.lf.digester.engine.sync;

import com.lf.commons.ui.HostFrame;
import com.lf.digester.engine.model.TransferEntry;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the pending transfers of a synchronization before they run.
 */
public class ResultConfirmer {

    /**
     * Lists the pending transfers of each target set with a check box each; entries left
     * unchecked are skipped (status 4).
     *
     * @return true to go on, false to cancel the synchronization
     */
    public static boolean confirm(Hashtable transfers, HostFrame host, String[] names) {
        // The Boolean column class makes JTable draw column 0 as check boxes. Only they can be
        // edited.
        DefaultTableModel model = new DefaultTableModel(new String[] { "", "Set", "Source", "Target" }, 0) {
            public Class getColumnClass(int column) {
                return (column == 0) ? Boolean.class : String.class;
            }

            public boolean isCellEditable(int row, int column) {
                return column == 0;
            }
        };
        // Kept in row order: row i of the model is entries.get(i). The table has no sorter, so
        // this holds.
        Vector entries = new Vector(0);
        for (String name : names) {
            for (Object element : (Vector) transfers.get(name)) {
                TransferEntry entry = (TransferEntry) element;
                // Entries that are already skipped are not listed and stay skipped.
                if (entry.getStatus() == 4) continue;
                entries.addElement(entry);
                model.addRow(new Object[] { Boolean.TRUE, name, String.valueOf(entry.getSource()), String.valueOf(entry.getTarget()) });
            }
        }
        // With no host, the dialog has no owner frame.
        int answer = JOptionPane.showConfirmDialog((host != null) ? host.getFrame() : null, new JScrollPane(new JTable(model)),
                "Transfers", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel, or closing the dialog, leaves every status as it was.
        if (answer != JOptionPane.OK_OPTION) return false;
        for (int row = 0; row < entries.size(); row++) {
            // Only unchecked rows change. Checked rows keep their status.
            if (!((Boolean) model.getValueAt(row, 0))) ((TransferEntry) entries.get(row)).setStatus(4);
        }
        return true;
    }
}

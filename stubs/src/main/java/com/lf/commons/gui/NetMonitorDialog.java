// Stand-in for the maker's GUI library: the network monitor; it lists the URL schemes the program
// can reach and the proxy settings in force.
package com.lf.commons.gui;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.vfs2.VFS;

public class NetMonitorDialog extends JDialog {

    private final DefaultTableModel model = new DefaultTableModel(new String[] { "Name", "Value" }, 0);

    public NetMonitorDialog(Frame owner) {
        super(owner, "Network Monitor");
        getContentPane().add(new JScrollPane(new JTable(model)));
        refresh();
    }

    /** Lists the schemes and proxy settings again */
    public void refresh() {
        model.setRowCount(0);
        try {
            model.addRow(new Object[] { "URL schemes", String.join(" ", VFS.getManager().getSchemes()) });
        } catch (Exception e) {
            model.addRow(new Object[] { "URL schemes", e.getMessage() });
        }
        for (String key : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "ftp.proxyHost",
                "socksProxyHost", "http.nonProxyHosts" }) {
            model.addRow(new Object[] { key, System.getProperty(key, "") });
        }
    }

    public void setCloseKey(int keyCode) {
        WindowUtils.bindCloseKey(this, keyCode);
    }
}

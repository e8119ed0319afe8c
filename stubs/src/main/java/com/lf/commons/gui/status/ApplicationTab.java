// Stand-in for the maker's GUI library: a status tab that lists properties (name and value); the
// application tab lists the program's diagnostic values, the other tabs extend it with theirs.
package com.lf.commons.gui.status;

import com.lf.commons.app.ApplicationInfo;

import java.awt.BorderLayout;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ApplicationTab extends JPanel {

    private final DefaultTableModel model = new DefaultTableModel(new String[] { "Name", "Value" }, 0) {
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    public ApplicationTab() {
        super(new BorderLayout());
        setName("Application");
        add(new JScrollPane(new JTable(model)));
    }

    /** Shows the properties, sorted by name */
    public void setProperties(Properties properties) {
        model.setRowCount(0);
        for (String name : new TreeSet<>(properties.stringPropertyNames())) model.addRow(new Object[] { name, properties.getProperty(name) });
    }

    /** The properties of the program: product, version, build, install id (with info) */
    public static Properties createProperties(ApplicationInfo info) {
        Properties properties = new Properties();
        if (info != null) {
            properties.setProperty("Product", info.getProductName());
            properties.setProperty("Version", info.getProductVersion());
            properties.setProperty("Build", info.getBuildNumber());
            properties.setProperty("Install Id", info.getInstallId());
            properties.setProperty("Product Code", info.getProductCode());
        }
        return properties;
    }

    /** The system properties whose names start with one of the prefixes */
    protected static Properties systemProperties(String... prefixes) {
        Properties properties = new Properties();
        for (String name : System.getProperties().stringPropertyNames()) {
            for (String prefix : prefixes) if (name.startsWith(prefix)) properties.setProperty(name, System.getProperty(name));
        }
        return properties;
    }
}

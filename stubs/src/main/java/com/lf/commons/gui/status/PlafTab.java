// Stand-in for the maker's GUI library: the status tab of the look and feel in use and those installed.
package com.lf.commons.gui.status;

import java.util.Properties;

public class PlafTab extends ApplicationTab {

    public PlafTab() {
        setName("Look and Feel");
        Properties properties = new Properties();
        properties.setProperty("Current", javax.swing.UIManager.getLookAndFeel().getName());
        for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
            properties.setProperty("Installed " + info.getName(), info.getClassName());
        }
        setProperties(properties);
    }
}

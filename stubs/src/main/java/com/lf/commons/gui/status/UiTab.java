// Stand-in for the maker's GUI library: the status tab of the defaults of the user interface.
package com.lf.commons.gui.status;

import java.util.Properties;

public class UiTab extends ApplicationTab {

    public UiTab() {
        setName("UI");
        Properties properties = new Properties();
        for (Object key : javax.swing.UIManager.getDefaults().keySet()) {
            properties.setProperty(String.valueOf(key), String.valueOf(javax.swing.UIManager.get(key)));
        }
        setProperties(properties);
    }
}

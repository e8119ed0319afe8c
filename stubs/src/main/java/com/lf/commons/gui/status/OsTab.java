// Stand-in for the maker's GUI library: the status tab of the operating system.
package com.lf.commons.gui.status;

import java.util.Properties;

public class OsTab extends ApplicationTab {

    public OsTab() {
        setName("OS");
        Properties properties = systemProperties("os.", "user.", "line.separator", "file.separator", "path.separator");
        properties.setProperty("Processors", String.valueOf(Runtime.getRuntime().availableProcessors()));
        setProperties(properties);
    }
}

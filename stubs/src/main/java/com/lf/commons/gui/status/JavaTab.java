// Stand-in for the maker's GUI library: the status tab of the Java runtime.
package com.lf.commons.gui.status;

import java.util.Properties;

public class JavaTab extends ApplicationTab {

    public JavaTab() {
        setName("Java");
        Properties properties = systemProperties("java.");
        Runtime runtime = Runtime.getRuntime();
        properties.setProperty("Memory (max/total/free)", runtime.maxMemory() + "/" + runtime.totalMemory() + "/" + runtime.freeMemory());
        setProperties(properties);
    }
}

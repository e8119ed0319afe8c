// Stand-in for the maker's GUI library: the status tab of the threads of the program.
package com.lf.commons.gui.status;

import java.util.Properties;

public class ThreadTab extends ApplicationTab {

    public ThreadTab() {
        setName("Threads");
        Properties properties = new Properties();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            properties.setProperty(thread.getName() + " #" + thread.getId(), thread.getState() + (thread.isDaemon() ? " (daemon)" : ""));
        }
        setProperties(properties);
    }
}

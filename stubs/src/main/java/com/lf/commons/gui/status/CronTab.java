// Stand-in for the maker's GUI library: the status tab of the scheduled parts of the program.
package com.lf.commons.gui.status;

import java.util.Map;
import java.util.Properties;

public class CronTab extends ApplicationTab {

    public CronTab() {
        setName("Cron");
    }

    /** Lists the entries of the scheduler (a map of id to task or window) */
    public void setScheduler(Object scheduler) {
        Properties properties = new Properties();
        if (scheduler instanceof Map) {
            for (Map.Entry entry : ((Map<?, ?>) scheduler).entrySet()) {
                properties.setProperty(String.valueOf(entry.getKey()), entry.getValue().getClass().getSimpleName());
            }
        }
        setProperties(properties);
    }
}

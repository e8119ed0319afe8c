// Stand-in for the maker's GUI library: the status tab of the factories the Java runtime uses.
package com.lf.commons.gui.status;

import java.util.Properties;

public class FactoryTab extends ApplicationTab {

    public FactoryTab() {
        setName("Factory");
        setProperties(systemProperties("javax.", "jdk.", "sun.java2d", "awt."));
    }
}

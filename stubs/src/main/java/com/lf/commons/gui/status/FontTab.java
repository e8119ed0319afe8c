// Stand-in for the maker's GUI library: the status tab of the font families of this machine.
package com.lf.commons.gui.status;

import java.util.Properties;

public class FontTab extends ApplicationTab {

    public FontTab() {
        setName("Fonts");
        Properties properties = new Properties();
        if (!java.awt.GraphicsEnvironment.isHeadless()) {
            for (String family : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
                properties.setProperty(family, "");
            }
        }
        setProperties(properties);
    }
}

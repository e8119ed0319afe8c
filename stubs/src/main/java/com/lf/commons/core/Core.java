// Stand-in for the maker's commons library: the library's core: its log of message ids and the
// licence messages.
package com.lf.commons.core;

import com.lf.commons.config.AbstractConfig;
import com.lf.commons.licensing.LicenseMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Core {

    private static final Core INSTANCE = new Core();

    public static Core getInstance() {
        return INSTANCE;
    }

    /** The library reads nothing of the program's configuration in this stand-in */
    public void setConfiguration(AbstractConfig configuration) {
    }

    public LicenseMessages getLicenseManager() {
        return new LicenseMessages();
    }

    /** Logs the library message with the id */
    public static void log(String id, Level level) {
        Logger.getLogger("com.lf.commons").log(level, id + " " + LicenseMessages.text(id));
    }
}

package com.lf.digester.core;

import com.lf.commons.i18n.MessageCatalog;
import com.lf.commons.i18n.MessageEntry;

/**
 * Message catalogue for digester component.
 *
 */
public class DigesterMessages {

    /**
     * Internationalization resource bundle definition of messages that are used
     * for logging. All messages are identified by unique identifiers.
     */
    @MessageCatalog(entries = {
        @MessageEntry(id = "DIGEST-0000", text = "Unknown message identifier"),
        @MessageEntry(id = "DIGEST-0001", text = "Unknown argument %value% ignored"),
        @MessageEntry(id = "DIGEST-0002", text = "Illegal value %value% for option %option% ignored"),
        @MessageEntry(id = "DIGEST-0003", text = "Unknown option %option%=%value% ignored"),
        @MessageEntry(id = "DIGEST-0004", text = "Unknown option %option% ignored"),
        @MessageEntry(id = "DIGEST-0005", text = "Core resource path could not be found"),
        @MessageEntry(id = "DIGEST-0006", text = "Internationalization path could not be found"),
        @MessageEntry(id = "DIGEST-0007", text = "Message codes not available"),
        @MessageEntry(id = "DIGEST-0008", text = "Build properties not available"),
        @MessageEntry(id = "DIGEST-0009", text = "Configuration directory %dir% cannot be used"),
        @MessageEntry(id = "DIGEST-0010", text = "Default runtime configuration %file% could not be loaded"),
        @MessageEntry(id = "DIGEST-0011", text = "Local runtime configuration %file% could not be loaded (first start?)"),
        @MessageEntry(id = "DIGEST-0012", text = "Internationalized texts %file% could not be loaded"),
        @MessageEntry(id = "DIGEST-0013", text = "Root resource path could not be found"),
        @MessageEntry(id = "DIGEST-0014", text = "License directory %dir% cannot be used"),
        @MessageEntry(id = "DIGEST-0015", text = "Valid license key could not be found"),
        @MessageEntry(id = "DIGEST-0016", text = "Evaluating command line arguments..."),
        @MessageEntry(id = "DIGEST-0017", text = "Activating look & feel..."),
        @MessageEntry(id = "DIGEST-0018", text = "Configuring cryptographic engine..."),
        @MessageEntry(id = "DIGEST-0019", text = "Finished initialization, program is started..."),
        @MessageEntry(id = "DIGEST-0020", text = "Internationalized release notes %file% could not be loaded"),
        @MessageEntry(id = "DIGEST-0021", text = "AWT event dispatching took %time% millisecond(s)"),
        @MessageEntry(id = "DIGEST-0022", text = "Application has not been terminated properly"),
        @MessageEntry(id = "DIGEST-0023", text = "Illegal or unsupported URL %url% ignored"),
        @MessageEntry(id = "DIGEST-0024", text = "Internationalized license agreement %file% could not be loaded") })
    public DigesterMessages() {}

}

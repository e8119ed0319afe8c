// Stand-in for the maker's GUI library: the status tab of the character encodings of this machine.
package com.lf.commons.gui.status;

import java.util.Properties;

public class EncodingTab extends ApplicationTab {

    public EncodingTab() {
        setName("Encoding");
        Properties properties = systemProperties("file.encoding", "sun.jnu.encoding", "native.encoding", "stdout.encoding");
        properties.setProperty("Default charset", java.nio.charset.Charset.defaultCharset().name());
        properties.setProperty("Available charsets", String.valueOf(java.nio.charset.Charset.availableCharsets().size()));
        setProperties(properties);
    }
}

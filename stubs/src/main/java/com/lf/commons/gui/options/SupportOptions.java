// Stand-in for the maker's GUI library: the options page of support requests: what they contain.
package com.lf.commons.gui.options;

import com.lf.commons.util.ValueMap;

import java.util.Map;
import java.util.Properties;

public class SupportOptions extends TitledOptions {

    public static void register(String group, Properties props, ValueMap parts) {
        for (Map.Entry<String, Object> part : parts.entrySet()) props.setProperty(group + "." + part.getKey(), String.valueOf(part.getValue()));
    }
}

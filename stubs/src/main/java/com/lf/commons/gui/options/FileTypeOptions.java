// Stand-in for the maker's GUI library: the options page of file types: the extensions of each kind of file, kept as
// "<group>.<type>" in the option properties.
package com.lf.commons.gui.options;

import com.lf.commons.io.ExtensionFilter;
import com.lf.commons.util.ValueMap;

import java.util.Properties;

public class FileTypeOptions extends TitledOptions {

    public static void register(String group, Properties props, boolean enabled, ValueMap types) {
        props.setProperty(group + ".enabled", String.valueOf(enabled));
        update(group, props, types);
    }

    /** Adds the types not kept yet */
    public static void update(String group, Properties store, ValueMap types) {
        for (Object type : types.values()) {
            FileType fileType = (FileType) type;
            if (store.getProperty(group + "." + fileType.getName()) == null) {
                store.setProperty(group + "." + fileType.getName(), fileType.getExtensions());
            }
        }
    }

    /** A file filter of the kept extensions of the type, described by description */
    public static ExtensionFilter getFilter(Properties store, String group, String type, String description, boolean directories, String name) {
        String extensions = store.getProperty(group + "." + type);
        return (extensions == null) ? null : new ExtensionFilter(description, extensions.trim().split("\\s+"), directories);
    }

    /** Names the type on the page */
    public void setDescription(String type, String text) {
        addEntry(type, text, text);
    }
}

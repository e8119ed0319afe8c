// Stand-in for the maker's io library: a file chooser filter by file name extension.
package com.lf.commons.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFilter extends FileFilter {

    private final String description;
    private final String[] extensions;
    private final boolean directories;

    public ExtensionFilter(String description, String[] extensions, boolean directories) {
        this.description = description;
        this.extensions = extensions;
        this.directories = directories;
    }

    public boolean accept(File file) {
        if (file.isDirectory()) return directories;
        String name = file.getName().toLowerCase();
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase())) return true;
        }
        return false;
    }

    public String getDescription() {
        return description + " (" + String.join(", ", extensions) + ")";
    }
}

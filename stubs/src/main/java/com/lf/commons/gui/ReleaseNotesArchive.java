// Stand-in for the maker's GUI library: release notes as properties lines "<date>.<tag>=<text>";
// merging adds another archive's notes under a prefix and category.
package com.lf.commons.gui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.TreeMap;

public class ReleaseNotesArchive {

    /** key -> note, in key order */
    private final TreeMap<String, String> notes = new TreeMap<>();

    public void load(InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
        for (String key : properties.stringPropertyNames()) notes.put(key, properties.getProperty(key));
    }

    /** Adds all notes of source, each key prefixed and each note marked with the category */
    public void merge(ReleaseNotesArchive source, Date date, Object filter, String prefix, String category, String[] tags) {
        for (java.util.Map.Entry<String, String> note : source.notes.entrySet()) {
            notes.put(prefix + "." + note.getKey(), "[" + category + "] " + note.getValue());
        }
    }

    /** The notes as text, one per line */
    public String toText() {
        StringBuilder text = new StringBuilder();
        for (java.util.Map.Entry<String, String> note : notes.descendingMap().entrySet()) {
            text.append(note.getKey()).append(": ").append(note.getValue()).append('\n');
        }
        return text.toString();
    }
}

// Stand-in for the maker's commons library: facts about the library; it ships no release notes.
package com.lf.commons.core;

import com.lf.commons.gui.ReleaseNotesArchive;

public class CommonsCore {

    private static final CommonsCore INSTANCE = new CommonsCore();

    public static CommonsCore getInstance() {
        return INSTANCE;
    }

    /** The library's release notes: none (null) */
    public ReleaseNotesArchive getReleaseNotes() {
        return null;
    }
}

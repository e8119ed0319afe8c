// Stand-in for the maker's GUI library: facts about the library's dialogs.
package com.lf.commons.gui;

import com.lf.commons.core.Commons;

public class DialogSupport {

    /** The title of a dialog class (its TITLE text) */
    public static String getTitle(Class dialogClass) {
        String title = Commons.getText(dialogClass, "TITLE");
        return (title != null) ? title : dialogClass.getSimpleName();
    }
}

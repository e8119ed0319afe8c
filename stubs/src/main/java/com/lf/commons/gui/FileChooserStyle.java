// Stand-in for the maker's GUI library: the kinds of file chooser.
package com.lf.commons.gui;

public enum FileChooserStyle {
    NATIVE, SWING
}

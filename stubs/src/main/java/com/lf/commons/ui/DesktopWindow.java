// Stand-in for the maker's UI library: a view shown in a window of the desktop.
package com.lf.commons.ui;

import java.awt.Component;

public interface DesktopWindow {

    Component getComponent();
}

// Stand-in for the maker's help library: a window that shows a JavaHelp help set.
package com.lf.commons.help;

import com.lf.commons.gui.WindowUtils;

import java.awt.Image;
import java.awt.Point;
import java.awt.Window;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JFrame;

public class HelpBrowser {

    private final JFrame frame = new JFrame();
    private final JHelp help;

    public HelpBrowser(HelpSet helpSet) {
        help = new JHelp(helpSet);
        frame.setTitle(helpSet.getTitle());
        frame.getContentPane().add(help);
    }

    public Window getWindow() {
        return frame;
    }

    public void setLocation(Point location) {
        frame.setLocation(location);
    }

    /** Sets the width of the navigator (the left part of the help's split pane) */
    public void setNavigatorWidth(int width) {
        setDivider(help, width);
    }

    private static void setDivider(java.awt.Container container, int width) {
        for (java.awt.Component child : container.getComponents()) {
            if (child instanceof javax.swing.JSplitPane) ((javax.swing.JSplitPane) child).setDividerLocation(width);
            else if (child instanceof java.awt.Container) setDivider((java.awt.Container) child, width);
        }
    }

    public void setIcon(Image icon) {
        frame.setIconImage(icon);
    }

    public void setCloseKey(int keyCode) {
        WindowUtils.bindCloseKey(frame, keyCode);
    }
}

// Stand-in for the maker's GUI library: window placement and the close key of windows.
package com.lf.commons.gui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class WindowUtils {

    /** The top-left point that centers a window of the size over parent (over the screen without one) */
    public static Point centerLocation(Component parent, int width, int height) {
        Rectangle area = (parent != null && parent.isShowing()) ? new Rectangle(parent.getLocationOnScreen(), parent.getSize())
                : GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, width, height)
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        return new Point(Math.max(0, area.x + (area.width - width) / 2), Math.max(0, area.y + (area.height - height) / 2));
    }

    /** The window of the component (itself if it is one) */
    public static Window getWindow(Component component) {
        return (component instanceof Window) ? (Window) component : SwingUtilities.getWindowAncestor(component);
    }

    /** Hides the window when the key (a KeyEvent code, such as 27 for Escape) is pressed */
    public static void bindCloseKey(RootPaneContainer window, int keyCode) {
        JComponent root = window.getRootPane();
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), "close");
        root.getActionMap().put("close", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                ((Window) window).setVisible(false);
            }
        });
    }
}

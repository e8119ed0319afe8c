// Stand-in for the maker's UI library: the desktop of the main window; it shows views, task
// windows and the tabs of tools in internal frames and finds the views by class.
package com.lf.commons.ui;

import com.lf.commons.ui.tools.ToolHost;
import com.lf.commons.ui.tools.ToolTab;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class WindowDesktop extends JDesktopPane implements ToolHost {

    private final Vector<Object> windows = new Vector<>();

    /**
     * Shows the window (a DesktopWindow, or a component) in an internal frame titled by the id;
     * the bounds (a java.awt.Rectangle) may be null. Called off the event thread, it waits for it.
     */
    public JInternalFrame addWindow(Object window, Icon icon, String id, Object bounds) {
        if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
            JInternalFrame[] added = new JInternalFrame[1];
            try {
                javax.swing.SwingUtilities.invokeAndWait(() -> added[0] = addWindow(window, icon, id, bounds));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return added[0];
        }
        Component content = (window instanceof DesktopWindow) ? ((DesktopWindow) window).getComponent() : (Component) window;
        String title = (content.getName() != null) ? content.getName() : id;
        JInternalFrame frame = new JInternalFrame(title, true, true, true, true);
        frame.setName(id);
        frame.setFrameIcon(icon);
        frame.getContentPane().add(content);
        frame.pack();
        if (bounds instanceof java.awt.Rectangle) frame.setBounds((java.awt.Rectangle) bounds);
        else frame.setLocation(20 * (windows.size() % 10), 20 * (windows.size() % 10));
        add(frame);
        windows.add(window);
        frame.addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent e) {
                windows.remove(window);
            }
        });
        frame.setVisible(true);
        frame.moveToFront();
        return frame;
    }

    /** The desktop windows whose class is viewClass (or a subclass of it) */
    public DesktopWindow[] getWindows(Class viewClass) {
        Vector<DesktopWindow> found = new Vector<>();
        for (Object window : windows) {
            if (viewClass.isInstance(window) && window instanceof DesktopWindow) found.add((DesktopWindow) window);
        }
        return found.toArray(new DesktopWindow[0]);
    }

    /** Shows the tab (a component) in a window of the desktop; closing the window closes the tab */
    public void addTab(ToolTab tab) {
        addWindow(tab, null, tab.getTitle(), null).addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent e) {
                tab.close();
            }
        });
    }

    /** The desktop owns itself */
    public ToolHost getOwner() {
        return this;
    }

    /** The desktop holds no tools of its own to let go */
    public void releaseTool(ToolHost host) {
    }
}

// Stand-in for the maker's swing library: makes a button the default button of its window once
// it is shown, so that Enter presses it.
package com.lf.commons.swing;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class DefaultButtonHandler implements AncestorListener {

    private final JButton button;

    public DefaultButtonHandler(JButton button) {
        this.button = button;
        button.addAncestorListener(this);
    }

    public void ancestorAdded(AncestorEvent event) {
        if (SwingUtilities.getRootPane(button) != null) SwingUtilities.getRootPane(button).setDefaultButton(button);
    }

    public void ancestorRemoved(AncestorEvent event) {
    }

    public void ancestorMoved(AncestorEvent event) {
    }
}

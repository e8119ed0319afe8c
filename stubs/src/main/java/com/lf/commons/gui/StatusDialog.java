// Stand-in for the maker's GUI library: the status window, one tab per added panel (titled by
// the panel's name).
package com.lf.commons.gui;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

public class StatusDialog extends JDialog {

    private final JTabbedPane tabs = new JTabbedPane();

    public StatusDialog(Frame owner) {
        super(owner, "Status");
        getContentPane().add(tabs);
    }

    public void addTab(Component tab) {
        tabs.addTab(tab.getName(), tab);
    }

    public void setCloseKey(int keyCode) {
        WindowUtils.bindCloseKey(this, keyCode);
    }
}

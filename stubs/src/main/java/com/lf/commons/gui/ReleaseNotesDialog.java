// Stand-in for the maker's GUI library: the release notes window.
package com.lf.commons.gui;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ReleaseNotesDialog extends JDialog {

    private final JTextArea text = new JTextArea();

    public ReleaseNotesDialog(Frame owner) {
        super(owner, "Release Notes");
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text));
    }

    public void setReleaseNotes(ReleaseNotesArchive notes, String product, String version, String build) {
        setTitle("Release Notes - " + product + " " + version + " Build " + build);
        text.setText(notes.toText());
        text.setCaretPosition(0);
    }

    public void setCloseKey(int keyCode) {
        WindowUtils.bindCloseKey(this, keyCode);
    }
}

// Stand-in for the maker's GUI library: the status tab of notes (a title and a text).
package com.lf.commons.gui.status;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class NotesTab extends JPanel {

    private final JTextArea text = new JTextArea();

    public NotesTab() {
        super(new BorderLayout());
        setName("Notes");
        text.setEditable(false);
        add(new JScrollPane(text));
    }

    public void setNotes(String title, String content) {
        setName(title);
        text.setText(content);
        text.setCaretPosition(0);
    }
}

// Stand-in for the maker's GUI library: the registration window; it shows the state of the
// program's licence and where a licence key file goes.
package com.lf.commons.gui;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class RegisterDialog extends JDialog {

    private final JTextArea text = new JTextArea();

    public RegisterDialog(Frame owner) {
        super(owner, "Register");
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        getContentPane().add(new JScrollPane(text));
    }

    public void setLicense(Object license) {
        text.setText("Licence: " + license + "\n\nTo register, place your licence key file in the license directory of the "
                + "configuration and start the program again.");
    }

    public void setCloseKey(int keyCode) {
        WindowUtils.bindCloseKey(this, keyCode);
    }
}

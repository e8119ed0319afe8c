// Stand-in for the maker's choice library: a modal question with Yes, No and Cancel buttons and an
// optional check box. The result is the number of the button pressed (3 Yes, 1 No); Cancel and
// closing the window give -1.
package com.lf.commons.choice;

import com.lf.commons.ui.HostFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChoiceDialog extends JDialog {

    private final JLabel message = new JLabel();
    private final JCheckBox checkBox = new JCheckBox();
    private final JButton[] buttons = { null, new JButton("No"), new JButton("Cancel"), new JButton("Yes") };
    private int result = -1;

    private ChoiceDialog(HostFrame host) {
        super((host != null) ? host.getFrame() : null, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (int number : new int[] { 3, 1, 2 }) {
            buttons[number].addActionListener(event -> {
                result = (number == 2) ? -1 : number;
                dispose();
            });
            buttonPanel.add(buttons[number]);
        }
        checkBox.setVisible(false);
        getContentPane().add(message, BorderLayout.NORTH);
        getContentPane().add(checkBox, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    public static ChoiceDialog create(HostFrame host) {
        return new ChoiceDialog(host);
    }

    public void setMessage(String html) {
        message.setText(html);
    }

    /** The stand-in always offers Yes, No and Cancel */
    public void setOptionType(int optionType) {
    }

    public void addCheckBox(String text, boolean selected) {
        checkBox.setText(text);
        checkBox.setSelected(selected);
        checkBox.setVisible(true);
    }

    /** The stand-in has no help button */
    public void setHelpId(String helpId) {
    }

    public JButton getButton(int number) {
        return buttons[number];
    }

    public void setDefaultButton(int number) {
        getRootPane().setDefaultButton(buttons[number]);
    }

    /** Shows the dialog and waits for the answer */
    public int getResult() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return result;
    }

    public boolean isCheckBoxSelected() {
        return checkBox.isSelected();
    }
}

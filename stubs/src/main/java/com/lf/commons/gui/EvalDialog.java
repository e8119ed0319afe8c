// Stand-in for the maker's GUI library: the request of an evaluation key (name, e-mail, edition)
// sent to the trial host, a licence server that refuses every request.
package com.lf.commons.gui;

import com.lf.commons.security.TrialHost;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EvalDialog extends JDialog {

    private final JTextField name = new JTextField(24);
    private final JTextField email = new JTextField(24);
    private final JPanel editions = new JPanel(new GridLayout(0, 1));
    private final ButtonGroup editionGroup = new ButtonGroup();
    private String installId;
    private String productCode;

    private EvalDialog(RegisterDialog base, String title, String header) {
        super(base, title, true);
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.add(new JLabel("Name"));
        form.add(name);
        form.add(new JLabel("e-Mail"));
        form.add(email);
        JButton request = new JButton("Request");
        request.addActionListener(e -> request());
        getContentPane().add(new JLabel(header), BorderLayout.NORTH);
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(editions, BorderLayout.EAST);
        getContentPane().add(request, BorderLayout.SOUTH);
        place();
    }

    /** Sizes the dialog and centres it on the registration window, or on the main window while that is hidden */
    private void place() {
        pack();
        setLocationRelativeTo(getOwner().isShowing() ? getOwner() : getOwner().getOwner());
    }

    public static EvalDialog create(RegisterDialog base, String title, String header) {
        return new EvalDialog(base, title, header);
    }

    public void setInstallId(String installId) {
        this.installId = installId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void addEdition(String id, String displayName, boolean selected) {
        JRadioButton edition = new JRadioButton(displayName, selected);
        edition.setActionCommand(id);
        editionGroup.add(edition);
        editions.add(edition);
        place();
    }

    private void request() {
        try {
            String edition = (editionGroup.getSelection() != null) ? editionGroup.getSelection().getActionCommand() : null;
            new TrialHost().request(installId, productCode, edition, name.getText(), email.getText());
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    public void setCloseKey(int keyCode) {
        WindowUtils.bindCloseKey(this, keyCode);
    }
}

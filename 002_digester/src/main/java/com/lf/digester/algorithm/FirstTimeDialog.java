package com.lf.digester.algorithm;

import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.digester.core.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The dialog for first-time users: what the program does, until it is told not to show again.
 *
 */
public class FirstTimeDialog extends JDialog {

  final JCheckBox checkBoxAgain = new JCheckBox();

  @I18nTexts({@I18nText(key = "TITLE", text = "Welcome"),
      @I18nText(key = "TEXT", text = "<html>Right-click files to generate or check their digests.<br>"
          + "The menu opens the wizards, the options and the status.</html>"),
      @I18nText(key = "AGAIN", text = "Do not show this dialog again") })
  public FirstTimeDialog(Frame owner) {
    super(owner, MessageBundle.getText(FirstTimeDialog.class, "TITLE"), true);
    checkBoxAgain.setText(MessageBundle.getText(FirstTimeDialog.class, "AGAIN"));
    getContentPane().add(new JLabel(MessageBundle.getText(FirstTimeDialog.class, "TEXT")), BorderLayout.CENTER);
    getContentPane().add(checkBoxAgain, BorderLayout.SOUTH);
    pack();
  }

  /** True if the user does not like to see the dialog again */
  public boolean isSuppressed() {
    return checkBoxAgain.isSelected();
  }
}

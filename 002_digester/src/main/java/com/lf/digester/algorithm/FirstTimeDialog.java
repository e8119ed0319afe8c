package com.lf.digester.algorithm;

import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.digester.core.MessageBundle;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The dialog for first-time users; the options name it by its title.
 *
 */
public class FirstTimeDialog extends JDialog {

  @I18nTexts({@I18nText(key = "TITLE", text = "Welcome") })
  public FirstTimeDialog(Frame owner) {
    // The third argument makes the dialog modal. The title is the TITLE text declared in the
    // annotation.
    super(owner, MessageBundle.getText(FirstTimeDialog.class, "TITLE"), true);
  }
}

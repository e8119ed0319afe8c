/*
 * Treats closing an AlgorithmDialog's window as Cancel: it sets the dialog's result and hides it.
 */
package com.lf.digester.algorithm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window counts as Cancel.
 *
 */
class CloseWindowListener extends WindowAdapter {

  final AlgorithmDialog m_dlg;

  CloseWindowListener(AlgorithmDialog i_dlg) {
    super();
    m_dlg = i_dlg;
  }

  @Override
  public void windowClosing(WindowEvent i_e) {
    m_dlg.result = AlgorithmDialog.RESULT_CANCEL;
    // The dialog is hidden, not disposed.
    m_dlg.setVisible(false);
  }
}

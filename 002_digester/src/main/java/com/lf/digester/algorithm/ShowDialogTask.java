/*
 * Makes the dialog visible; because the dialog is modal, run returns only after it is hidden
 * again.
 */
package com.lf.digester.algorithm;

/**
 * Runnable for showing AlgorithmDialog.
 *
 */
class ShowDialogTask implements Runnable {

  final AlgorithmDialog m_dlg;

  ShowDialogTask(AlgorithmDialog i_dlg) {
    super();
    m_dlg = i_dlg;
  }

  @Override
  public void run() {
    m_dlg.setVisible(true);
  }
}

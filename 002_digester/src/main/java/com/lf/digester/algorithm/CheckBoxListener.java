/*
 * Calls updateOkButton on every checkbox state change, so OK stays enabled only while some
 * algorithm is checked.
 */
package com.lf.digester.algorithm;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Local class for listening checkboxes.
 *
 */
class CheckBoxListener implements ItemListener {

  final AlgorithmDialog m_dlg;

  CheckBoxListener(AlgorithmDialog i_dlg) {
    super();
    m_dlg = i_dlg;
  }

  @Override
  public void itemStateChanged(ItemEvent i_e) {
    m_dlg.updateOkButton();
  }
}

/*
 * Handles one dialog action event, queued by AlgorithmDialog.actionPerformed onto the event
 * dispatch thread. The root pane (the bound close key) or Cancel sets RESULT_CANCEL and hides the
 * dialog, OK sets RESULT_OK and hides it, and Help opens helpTopic.
 */
package com.lf.digester.algorithm;

import com.lf.commons.core.Commons;

import java.awt.event.ActionEvent;

/**
 * Runnable for Action Event.
 * 
 */
class ActionTask implements Runnable {

  final ActionEvent m_e;
  final AlgorithmDialog m_dlg;

  ActionTask(AlgorithmDialog i_dlg, ActionEvent i_e) {
    super();
    m_dlg = i_dlg;
    m_e = i_e;
  }

  @Override
  public void run() {
    Object v_src = m_e.getSource();
    if(v_src == m_dlg.getRootPane() ||
        v_src == m_dlg.buttonCancel_I18N) {
      m_dlg.result = AlgorithmDialog.RESULT_CANCEL;
      m_dlg.setVisible(false);
    }
    else if(v_src == m_dlg.buttonOK_I18N) {
      m_dlg.result = AlgorithmDialog.RESULT_OK;
      m_dlg.setVisible(false);
    }
    else if(v_src == m_dlg.buttonHelp) {
      Commons.showHelp(m_dlg.helpTopic);
    }
  }
}

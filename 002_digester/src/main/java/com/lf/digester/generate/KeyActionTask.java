/*
 * Dispatches one click of the keys panel by comparing the event's source with the panel's buttons,
 * which it reads directly as package fields. The four key store buttons forward the event to the
 * key manager's matching action and then reload the table. The adjust toggle resizes the table's
 * columns. The two URL buttons change the panel's map of URLs, which is keyed by formatted key id,
 * and then repaint the table and update the button states.
 */
package com.lf.digester.generate;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.pgp.KeyManager;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.digester.core.MessageBundle;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Runs the action of a button of the keys panel: the key store's create, import, export and
 * manage actions (the table then lists the store's key pairs again), adjusting the column
 * widths, and editing or deleting the URL of the selected keys.
 */
class KeyActionTask implements Runnable
{
  final KeyUrlPanel panel;
  final ActionEvent event;

  KeyActionTask(KeyUrlPanel panel, ActionEvent event)
  {
    this.panel = panel;
    this.event = event;
  }

  @Override
  public void run()
  {
    Object source = event.getSource();
    KeyManager keys = MessageBundle.getInstance().getKeyManager();
    // Any of the four store buttons takes this branch, and the key pairs are reloaded after
    // whichever action ran.
    if (source == panel.buttonAdd_I18N || source == panel.buttonImport_I18N || source == panel.buttonExport_I18N
        || source == panel.buttonManage_I18N)
    {
      if (source == panel.buttonAdd_I18N) keys.getKeyActions().getAddAction().actionPerformed(event);
      else if (source == panel.buttonImport_I18N) keys.getKeyActions().getImportAction().actionPerformed(event);
      else if (source == panel.buttonExport_I18N) keys.getKeyActions().getExportAction().actionPerformed(event);
      else keys.getKeyActions().getManageAction().actionPerformed(event);
      // Reloading after the action lets keys that the action created, imported or removed show in
      // the table.
      panel.setKeyInfos(keys.listKeyPairs(null));
    }
    else if (source == panel.toggleButtonAdjust_I18N)
    {
      // Only switching the toggle on resizes the columns; switching it off leaves the widths as
      // they are.
      if (panel.toggleButtonAdjust_I18N.isSelected()) com.lf.commons.swing.SwingUtil.adjustColumnWidths(panel.keyTable, 5);
    }
    else if (source == panel.buttonURLEdit_I18N)
    {
      KeyPairInformation[] selected = panel.getSelectedKeyInfos();
      // Editing needs exactly one selected key; with none or several the click does nothing.
      if (selected.length != 1) return;
      // The map is keyed by this formatted id, the same form the delete branch uses.
      String keyId = PgpKeyUtils.formatKeyId(selected[0].getKeyID());
      Object url = JOptionPane.showInputDialog(panel, MessageBundle.getString(KeyUrlPanel.class, "HINT_URL_EDIT"),
          MessageBundle.getString(KeyUrlPanel.class, "ASK_URL_EDIT"), JOptionPane.QUESTION_MESSAGE, null, null,
          panel.urlsByKeyId.get(keyId));
      // A null result means the dialog was cancelled, so the map stays unchanged.
      if (url == null) return;
      // A blank answer removes the key's URL; otherwise the trimmed text is stored, so " x " is
      // saved as "x".
      if (url.toString().isBlank()) panel.urlsByKeyId.remove(keyId);
      else panel.urlsByKeyId.put(keyId, url.toString().trim());
      panel.keyTable.repaint();
      panel.updateButtonStates();
    }
    else if (source == panel.buttonURLDelete_I18N)
    {
      // Selected keys that have no URL are simply skipped by remove.
      for (KeyPairInformation key : panel.getSelectedKeyInfos()) panel.urlsByKeyId.remove(PgpKeyUtils.formatKeyId(key.getKeyID()));
      panel.keyTable.repaint();
      panel.updateButtonStates();
    }
  }
}

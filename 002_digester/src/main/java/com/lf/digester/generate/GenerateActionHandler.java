/*
 * Turns a generate menu action command into one generate run. The two window commands click the
 * options window's buttons on the event thread. Any other command must arrive with files or
 * objects, and is split at its last underscore into an algorithm or key id and a kind. The handler
 * starts from the options window settings, clears every digest-file target, and then turns on
 * either one algorithm's file or one key's signature before opening the generate task dialog.
 */
package com.lf.digester.generate;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Settings;
import com.lf.commons.pgp.KeyManager;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.digester.core.MessageBundle;

import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Handles the actions of the generate menu items: "&lt;algorithm&gt;_GNU|BSD|XML|Calc" writes or
 * calculates the digests of one algorithm, "&lt;key id&gt;_ASCII|Binary|XML|Calc" signs with one
 * key, "generatewindow" and "refreshwindow" press the options window's buttons.
 */
class GenerateActionHandler implements Runnable {

  final GenerateMenu owner;

  final ActionEvent event;



  GenerateActionHandler(GenerateMenu owner, ActionEvent event) {
    this.owner = owner;
    this.event = event;
  }



  @Override
  public void run() {
    String action = event.getActionCommand();
    // Runs off the event thread: the buttons are pressed on it.
    if (action.equals("generatewindow")) {
      // doClick is queued with invokeLater so the button runs on the Swing event thread.
      SwingUtilities.invokeLater(owner.options.buttonGenerate_I18N::doClick);
      return;
    }
    if (action.equals("refreshwindow")) {
      SwingUtilities.invokeLater(owner.options.buttonRefresh_I18N::doClick);
      return;
    }
    // Only logs the NOOP message when both file and object arrays are null or empty.
    if ((owner.files == null || owner.files.length == 0) && (owner.objects == null || owner.objects.length == 0)) {
      MessageBundle.log(Level.INFO, MessageBundle.getMessage(GenerateMenu.class, "NOOP"));
      return;
    }
    // Splits at the last underscore, so "SHA-256_GNU" gives prefix "SHA-256" and kind "GNU". A
    // command with no underscore makes substring throw.
    String prefix = action.substring(0, action.lastIndexOf('_'));
    String kind = action.substring(action.lastIndexOf('_') + 1);
    Settings settings = owner.options.createParameters();
    // Turns off every file target from the template so only the one chosen below is written.
    for (String target : new String[] {"GNUTarget", "GNUDir", "BSDTarget", "BSDDir", "PGPTarget", "XMLTarget", "XMLDir"}) {
      settings.setValue("checkBox" + target, false);
    }
    settings.setValue("radioButtonNoFiles", kind.equals("Calc"));
    settings.setValue("radioButtonFiles", !kind.equals("Calc"));
    KeyManager keyManager = MessageBundle.getInstance().getKeyManager();
    Vector signingKeys = new Vector(0);
    // Treats the prefix as an algorithm when the settings hold an option named for it, such as
    // "checkBoxSHA256" for "SHA-256"; any other prefix is treated as a key id.
    if (settings.getRawValue("checkBox" + prefix.replace("-", "")) != null) {
      // a checksum algorithm: that one alone
      for (Object name : UrlTypeDetector.getSelectedAlgorithms(settings)) settings.setValue("checkBox" + ((String) name).replace("-", ""), false);
      settings.setValue("checkBox" + prefix.replace("-", ""), true);
      // For example, kind "GNU" sets checkBoxGNUTarget to true, while "Calc" sets no file target
      // and leaves the digests as calculation only.
      settings.setValue("checkBox" + kind + "Target", !kind.equals("Calc"));
    } else {
      // a key id: sign with that key
      for (KeyPairInformation key : keyManager.listKeyPairs(null)) {
        // Collects every listed key whose formatted id equals the prefix; if none match, the run
        // gets an empty key array.
        if (PgpKeyUtils.formatKeyId(key.getKeyID()).equals(prefix)) signingKeys.addElement(key);
      }
      // ASCII and Binary ask for a PGP signature file in that encoding, XML asks for a signed XML
      // digest, and Calc turns all of these off.
      settings.setValue("checkBoxPGPTarget", kind.equals("ASCII") || kind.equals("Binary"));
      settings.setValue("radioButtonPGPASCII", kind.equals("ASCII"));
      settings.setValue("radioButtonPGPBinary", kind.equals("Binary"));
      settings.setValue("checkBoxXMLTarget", kind.equals("XML"));
      settings.setValue("checkBoxXMLPGP", kind.equals("XML"));
    }
    // Always a fresh generate run, never a refresh, with the URLs taken from the options window's
    // key panel.
    GenerateTaskDialog.open(owner.files, owner.objects, owner.options.getTemplateName(), settings, false
        , (KeyPairInformation[]) signingKeys.toArray(new KeyPairInformation[0]), owner.options.getKeyPanel().getUrls());
  }
}

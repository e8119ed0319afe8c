package com.lf.digester.check;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Handles the actions of the check menu items.
 */
class CheckActionHandler implements Runnable {

  /**
   * The menu whose current selection and options window the action uses.
   */
  final CheckMenu owner;

  final ActionEvent event;



  CheckActionHandler(CheckMenu owner, ActionEvent event) {
    this.owner = owner;
    this.event = event;
  }



  @Override
  public void run() {
    String action = event.getActionCommand();
    // Action commands must match the strings set in CheckMenu's build methods.
    if (action.equals("checkfile")) {
      // A non-null files field means the file menu was built last.
      if (owner.files != null) {
        owner.openFileCheckWindow(owner.files);

      } else if (SwingUtilities.isEventDispatchThread()) {
        // run the object check on a separate thread
        new Thread(new ObjectCheckTask(this), "[digester] Check Handler").start();
      }
    } else if (action.equals("checkwindow")) {
      // Reuses the options window's check button so the menu and the button run the same action.
      owner.options.buttonCheck_I18N.doClick();
    }
  }
}

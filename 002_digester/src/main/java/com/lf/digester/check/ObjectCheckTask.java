package com.lf.digester.check;

/**
 * Checks the URL objects of the menu's selection off the event thread.
 */
class ObjectCheckTask implements Runnable {

  /**
   * Handler of the menu action whose selection is checked.
   */
  final CheckActionHandler handler;



  ObjectCheckTask(CheckActionHandler handler) {
    this.handler = handler;
  }



  @Override
  public void run() {
    // owner.objects is read when run executes, not when the task is made, so it checks the
    // selection at that moment.
    handler.owner.openObjectCheckWindow(handler.owner.objects);
  }
}

package com.lf.digester.check;

/**
 * Updates the buttons of the options window.
 */
class RefreshTask implements Runnable {

  /**
   * Options window whose buttons are refreshed.
   */
  final UrlTypeDetector options;



  RefreshTask(UrlTypeDetector options) {
    this.options = options;
  }



  @Override
  public void run() {
    // Recomputes the enabled state of the options window's buttons.
    options.updateButtons();
  }
}

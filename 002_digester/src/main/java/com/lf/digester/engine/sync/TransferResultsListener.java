package com.lf.digester.engine.sync;

import com.lf.digester.core.DigesterConfig;
import com.lf.digester.engine.model.TransferResultsTab;

/**
 * Drops the configuration's reference to the results tab of a synchronization when the tab closes.
 */
public class TransferResultsListener implements Runnable {

    /**
     * Only the configuration is kept. The task and tab passed in are not stored.
     */
    final DigesterConfig config;

    public TransferResultsListener(SynchronizeTask task, DigesterConfig config, TransferResultsTab tab) {
        this.config = config;
    }

    /** Called when the tab closes */
    @Override
    public void run() {
        config.unregister("TransferResults");
    }
}

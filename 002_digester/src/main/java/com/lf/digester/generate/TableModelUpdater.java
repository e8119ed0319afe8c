/*
 * When run, sets the given model on the panel's key table; the panel's constructor runs it on the
 * event thread.
 */
package com.lf.digester.generate;

import javax.swing.table.TableModel;

class TableModelUpdater implements Runnable
{
  final TableModel model;
  final KeyUrlPanel owner;

  TableModelUpdater(KeyUrlPanel panel, TableModel tableModel)
  {
    owner = panel;
    model = tableModel;
  }

  @Override
  public void run()
  {
    owner.keyTable.setModel(model);
  }
}

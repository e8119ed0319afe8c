/*
 * A read-only table model that reads straight from the owning panel's columnNames, columnClasses
 * and rowData and keeps no copy. After the panel replaces rowData it must fire a data change, as
 * setKeyInfos does, for the table to show the new rows.
 */
package com.lf.digester.generate;

import javax.swing.table.AbstractTableModel;

class UrlTableModel extends AbstractTableModel
{
  final KeyUrlPanel owner;

  UrlTableModel(KeyUrlPanel panel)
  {
    owner = panel;
  }

  @Override
  public int getColumnCount()
  {
    return owner.columnNames.length;
  }

  @Override
  public String getColumnName(int columnIndex)
  {
    return owner.columnNames[columnIndex];
  }

  @Override
  public Class getColumnClass(int columnIndex)
  {
    return owner.columnClasses[columnIndex];
  }

  @Override
  public int getRowCount()
  {
    return owner.rowData.length;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    return owner.rowData[rowIndex][columnIndex];
  }
}

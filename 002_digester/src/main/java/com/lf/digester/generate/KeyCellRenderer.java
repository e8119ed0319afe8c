/*
 * Draws the key table's cells. In column 0 it shows a download icon, with the URL as tooltip, when
 * the row's key id has an entry in the owning panel's urlsByKeyId. Every other column shows its
 * value as left-aligned text, with the same text as tooltip.
 */
package com.lf.digester.generate;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class KeyCellRenderer extends DefaultTableCellRenderer
{
  final Icon icon;
  final KeyUrlPanel owner;

  KeyCellRenderer(KeyUrlPanel panel, Icon urlIcon)
  {
    owner = panel;
    icon = urlIcon;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    // The key id is read from the panel's rowData by row, not from value, because column 0 always
    // holds null.
    String id = (String) owner.rowData[row][3];
    if (column == 0)
    {
      super.setText(null);
      String url = (id != null) ? (String) owner.urlsByKeyId.get(id) : null;
      super.setIcon((url != null) ? icon : null);
      super.setToolTipText(url);
      super.setHorizontalAlignment(SwingConstants.CENTER);
    }
    else
    {
      super.setText(String.valueOf(value));
      super.setIcon(null);
      super.setToolTipText(value != null ? String.valueOf(value) : null);
      super.setHorizontalAlignment(SwingConstants.LEFT);
    }
    return this;
  }
}

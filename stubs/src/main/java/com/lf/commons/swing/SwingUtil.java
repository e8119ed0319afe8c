// Stand-in for the maker's swing library: helpers for popup menus, tables and tool bars.
package com.lf.commons.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableColumn;

public class SwingUtil {

    /** Shows the menu on the component's popup trigger */
    public static void installPopupMenu(JComponent component, JPopupMenu menu) {
        component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                show(e);
            }

            public void mouseReleased(MouseEvent e) {
                show(e);
            }

            private void show(MouseEvent e) {
                if (e.isPopupTrigger()) menu.show(component, e.getX(), e.getY());
            }
        });
    }

    /** Sets each column as wide as its widest cell or header, plus the margin */
    public static void adjustColumnWidths(JTable table, int margin) {
        for (int column = 0; column < table.getColumnCount(); column++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            int width = table.getTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column)
                    .getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                width = Math.max(width, cell.getPreferredSize().width);
            }
            tableColumn.setPreferredWidth(width + margin);
        }
    }

    /** Adds a menu item for each button of the tool bar (named by the button's name) */
    public static void addToolBarItems(JPopupMenu menu, JToolBar toolBar, boolean enabledState) {
        for (Component component : toolBar.getComponents()) {
            if (!(component instanceof AbstractButton)) continue;
            AbstractButton button = (AbstractButton) component;
            JMenuItem item = new JMenuItem(button.getName(), button.getIcon());
            if (enabledState) item.setEnabled(button.isEnabled());
            item.addActionListener(event -> button.doClick());
            menu.add(item);
        }
    }
}

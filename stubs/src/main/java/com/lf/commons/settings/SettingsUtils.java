// Stand-in for the maker's settings library: restores and stores the state of controls under
// the key "<unit>:<key>" (buttons: selected; tables: column widths; text fields: text; combo
// boxes: the selected item; windows: their bounds).
package com.lf.commons.settings;

import com.lf.commons.config.Settings;

import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

public class SettingsUtils {

    /** Restores the state as stored; keeps it when nothing is stored */
    public static void configureComponent(String unitName, Settings settings, Component component, String key) {
        Object value = settings.getRawValue(unitName + ":" + key);
        if (value == null) return;
        if (component instanceof AbstractButton) {
            ((AbstractButton) component).setSelected(Boolean.parseBoolean(String.valueOf(value)));
        } else if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText(String.valueOf(value));
        } else if (component instanceof JComboBox) {
            ((JComboBox) component).setSelectedItem(value);
        } else if (component instanceof Window) {
            String[] xywh = String.valueOf(value).split(",");
            ((Window) component).setBounds(Integer.parseInt(xywh[0]), Integer.parseInt(xywh[1]), Integer.parseInt(xywh[2]),
                    Integer.parseInt(xywh[3]));
        } else if (component instanceof JTable) {
            String[] widths = String.valueOf(value).split(",");
            JTable table = (JTable) component;
            for (int i = 0; i < widths.length && i < table.getColumnCount(); i++) {
                table.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(widths[i].trim()));
            }
        }
    }

    public static void storeComponent(String unitName, Settings settings, Component component, String key) {
        String name = unitName + ":" + key;
        if (component instanceof AbstractButton) {
            settings.setValue(name, ((AbstractButton) component).isSelected());
        } else if (component instanceof JTextComponent) {
            settings.setValue(name, ((JTextComponent) component).getText());
        } else if (component instanceof JComboBox) {
            settings.setValue(name, ((JComboBox) component).getSelectedItem());
        } else if (component instanceof Window) {
            java.awt.Rectangle r = component.getBounds();
            settings.setValue(name, r.x + "," + r.y + "," + r.width + "," + r.height);
        } else if (component instanceof JTable) {
            StringBuilder widths = new StringBuilder();
            JTable table = (JTable) component;
            for (int i = 0; i < table.getColumnCount(); i++) {
                widths.append((i > 0) ? "," : "").append(table.getColumnModel().getColumn(i).getPreferredWidth());
            }
            settings.setValue(name, widths.toString());
        }
    }

    public static void configureButton(String unitName, Settings settings, AbstractButton button, String key) {
        configureComponent(unitName, settings, button, key);
    }

    public static void storeButton(String unitName, Settings settings, AbstractButton button, String key) {
        storeComponent(unitName, settings, button, key);
    }
}

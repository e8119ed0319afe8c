// Stand-in for the maker's GUI library: an options page with a title and a text, and a form of the
// values of its group ("<group>.<name>" in the option properties): a check box for each flag, a
// text field for each other value. Entries may give a value a title and a description.
package com.lf.commons.gui.options;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TitledOptions extends JPanel {

    private final JLabel header = new JLabel();
    private final JPanel form = new JPanel(new GridLayout(0, 2, 5, 2));
    private final Hashtable<String, String[]> entries = new Hashtable<>();
    private final Hashtable<String, JComponent> fields = new Hashtable<>();
    private String group;

    public TitledOptions() {
        super(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(header, BorderLayout.NORTH);
        JPanel top = new JPanel(new BorderLayout());
        top.add(form, BorderLayout.NORTH);
        add(top, BorderLayout.CENTER);
    }

    public TitledOptions(String text, String title) {
        this();
        setName(text);
        header.setText("<html><b>" + text + "</b><br>" + title + "</html>");
    }

    /** Gives the value under key a title and a description */
    public void addEntry(String key, String title, String description) {
        entries.put(key, new String[] { title, description });
    }

    /** Shows the values of the group kept in the properties */
    public void load(String group, Properties store) {
        this.group = group;
        if (getName() == null) setName(group);
        form.removeAll();
        fields.clear();
        TreeSet<String> names = new TreeSet<>();
        for (String key : store.stringPropertyNames()) {
            if (key.startsWith(group + ".")) names.add(key.substring(group.length() + 1));
        }
        for (String name : names) {
            String value = store.getProperty(group + "." + name);
            String[] entry = entries.get(name);
            JLabel label = new JLabel((entry != null) ? entry[0] : name);
            if (entry != null) label.setToolTipText(entry[1]);
            JComponent field = (value.equals("true") || value.equals("false"))
                    ? new JCheckBox((entry != null) ? entry[1] : "", Boolean.parseBoolean(value)) : new JTextField(value);
            field.setName(name);
            fields.put(name, field);
            form.add(label);
            form.add(field);
        }
        form.revalidate();
    }

    /** Writes the values shown back into the properties */
    public void save(Properties store) {
        if (group == null) return;
        for (String name : fields.keySet()) {
            JComponent field = fields.get(name);
            String value = (field instanceof JCheckBox) ? String.valueOf(((JCheckBox) field).isSelected()) : ((JTextField) field).getText();
            store.setProperty(group + "." + name, value);
        }
    }
}

// Stand-in for the maker's UI library: the list of the files of a directory. A double click opens a
// directory; the context menu holds the items of the registered menu providers for the selected files.
package com.lf.commons.ui.filemanager;

import com.lf.commons.ui.DesktopWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

public class FileManagerView implements DesktopWindow {

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel path = new JLabel();
    private final DefaultListModel<File> model = new DefaultListModel<>();
    private final JList<File> list = new JList<>(model);
    private final Vector<FileMenuProvider> providers = new Vector<>();
    private File directory;

    public FileManagerView(File directory) {
        panel.setName("Files");
        list.setName("fileList");
        list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus) {
                File file = (File) value;
                String name = file.equals(FileManagerView.this.directory.getParentFile()) ? ".." : file.getName() + (file.isDirectory() ? "/" : "");
                return super.getListCellRendererComponent(l, name, index, selected, focus);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                File file = list.getSelectedValue();
                if (e.getClickCount() == 2 && file != null && file.isDirectory()) setDirectory(file);
            }

            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });
        panel.add(path, BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        setDirectory(directory);
    }

    public Component getComponent() {
        return panel;
    }

    public void addMenuProvider(FileMenuProvider provider) {
        providers.add(provider);
    }

    /** Lists the directory (its parent first, then directories, then files, by name) */
    public void setDirectory(File directory) {
        this.directory = directory.getAbsoluteFile();
        path.setText(this.directory.getPath());
        refresh();
    }

    /** Lists the directory again */
    public void refresh() {
        model.clear();
        if (directory.getParentFile() != null) model.addElement(directory.getParentFile());
        File[] files = directory.listFiles();
        if (files == null) return;
        Arrays.sort(files, (a, b) -> (a.isDirectory() == b.isDirectory()) ? a.getName().compareTo(b.getName()) : a.isDirectory() ? -1 : 1);
        for (File file : files) model.addElement(file);
    }

    public File[] getSelectedFiles() {
        return list.getSelectedValuesList().toArray(new File[0]);
    }

    /** Builds the context menu from the providers' items for the selection */
    public JPopupMenu buildMenu() {
        JPopupMenu menu = new JPopupMenu();
        for (FileMenuProvider provider : providers) {
            if (menu.getComponentCount() > 0) menu.addSeparator();
            for (JMenuItem item : provider.buildMenuItems(getSelectedFiles())) {
                if (item != null) menu.add(item);
            }
        }
        return menu;
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        int index = list.locationToIndex(e.getPoint());
        if (index >= 0 && !list.isSelectedIndex(index)) list.setSelectedIndex(index);
        buildMenu().show(list, e.getX(), e.getY());
    }
}

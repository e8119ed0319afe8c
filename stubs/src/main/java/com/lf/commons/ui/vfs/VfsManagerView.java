// Stand-in for the maker's UI library: the list of URLs (the children of a folder URL). The
// context menu holds the items of the registered menu providers for the selected URLs.
package com.lf.commons.ui.vfs;

import com.lf.commons.ui.DesktopWindow;
import com.lf.commons.ui.filemanager.FileMenuProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;

public class VfsManagerView implements DesktopWindow {

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JTextField location = new JTextField();
    private final DefaultListModel<FileObject> model = new DefaultListModel<>();
    private final JList<FileObject> list = new JList<>(model);
    private final Vector<FileMenuProvider> providers = new Vector<>();

    public VfsManagerView(String url) {
        panel.setName("URLs");
        location.setText(url);
        location.addActionListener(e -> open(location.getText()));
        list.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });
        panel.add(location, BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        open(url);
    }

    public Component getComponent() {
        return panel;
    }

    public void addMenuProvider(FileMenuProvider provider) {
        providers.add(provider);
    }

    /** Lists the children of the folder URL (or the URL itself) */
    public void open(String url) {
        model.clear();
        try {
            FileObject folder = VFS.getManager().resolveFile(url);
            if (folder.isFolder()) {
                for (FileObject child : folder.getChildren()) model.addElement(child);
            } else {
                model.addElement(folder);
            }
        } catch (Exception e) {
            location.setToolTipText(e.getMessage());
        }
    }

    public FileObject[] getSelectedObjects() {
        return list.getSelectedValuesList().toArray(new FileObject[0]);
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        JPopupMenu menu = new JPopupMenu();
        for (FileMenuProvider provider : providers) {
            for (JMenuItem item : provider.buildObjectMenuItems(getSelectedObjects())) {
                if (item != null) menu.add(item);
            }
        }
        menu.show(list, e.getX(), e.getY());
    }
}

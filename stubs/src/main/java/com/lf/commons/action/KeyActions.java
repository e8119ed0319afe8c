// Stand-in for the maker's action library: the actions on the PGP key store: create a key pair,
// import keys, export keys and manage (list and delete) keys.
package com.lf.commons.action;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.security.PGPKeyStore;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class KeyActions {

    private final PGPKeyStore store;
    private final Action add = action("Create New Key...", this::add);
    private final Action importKeys = action("Import Keys...", this::importKeys);
    private final Action exportKeys = action("Export Keys...", this::exportKeys);
    private final Action manage = action("Manage Keys...", this::manage);

    public KeyActions(PGPKeyStore store) {
        this.store = store;
    }

    public Action getAddAction() {
        return add;
    }

    public Action getImportAction() {
        return importKeys;
    }

    public Action getExportAction() {
        return exportKeys;
    }

    public Action getManageAction() {
        return manage;
    }

    private static Action action(String name, Consumer<Component> job) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent event) {
                Component source = (event.getSource() instanceof Component) ? (Component) event.getSource() : null;
                try {
                    job.accept((source != null) ? SwingUtilities.getWindowAncestor(source) : null);
                } catch (RuntimeException e) {
                    JOptionPane.showMessageDialog(source, e.getMessage(), name, JOptionPane.ERROR_MESSAGE);
                }
            }
        };
    }

    private void add(Component parent) {
        String userId = JOptionPane.showInputDialog(parent, "User id (Name <e-mail>)");
        if (userId == null || userId.isBlank()) return;
        JPasswordField passphrase = new JPasswordField();
        if (JOptionPane.showConfirmDialog(parent, passphrase, "Passphrase", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
        store.createKeyPair(userId, new String(passphrase.getPassword()));
    }

    private void importKeys(Component parent) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
            store.importKeys(in);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void exportKeys(Component parent) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        try (OutputStream out = new FileOutputStream(chooser.getSelectedFile())) {
            store.exportKeys(store.listPublicKeys(null), out);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void manage(Component parent) {
        KeyPairInformation[] keys = store.listPublicKeys(null);
        String[] rows = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            rows[i] = PgpKeyUtils.formatKeyId(keys[i].getKeyID()) + "  " + String.join(", ", keys[i].getUserIDs())
                    + ((keys[i].getSecretKey() != null) ? "  (key pair)" : "");
        }
        JList list = new JList(rows);
        Object[] options = { "Delete", "Close" };
        if (JOptionPane.showOptionDialog(parent, new JScrollPane(list), "Keys", JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, null, options, options[1]) == 0) {
            for (int index : list.getSelectedIndices()) store.deleteKey(keys[index].getKeyID());
        }
    }
}

// Stand-in for the maker's GUI library: the options window. Its pages form a tree on the left; the
// page chosen shows on the right. Pages that are TitledOptions show the values of their group, and
// OK writes them back into the properties of the options registry.
package com.lf.commons.gui;

import com.lf.commons.gui.options.TitledOptions;
import com.lf.commons.prefs.OptionsRegistry;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class OptionsDialog extends JDialog {

    private final OptionsRegistry registry;
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Options");
    private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private final JTree tree = new JTree(treeModel);
    private final CardLayout cards = new CardLayout();
    private final JPanel pages = new JPanel(cards);
    private final Hashtable<String, DefaultMutableTreeNode> nodes = new Hashtable<>();
    private final Hashtable<String, Object> panels = new Hashtable<>();

    public OptionsDialog() {
        this((Frame) null, null);
    }

    public OptionsDialog(Frame owner, OptionsRegistry registry) {
        super(owner, true);
        this.registry = registry;
        build();
    }

    public OptionsDialog(Dialog owner, OptionsRegistry registry) {
        super(owner, true);
        this.registry = registry;
        build();
    }

    private void build() {
        tree.setRootVisible(false);
        tree.addTreeSelectionListener(e -> {
            Object node = e.getPath().getLastPathComponent();
            for (String id : nodes.keySet()) if (nodes.get(id) == node) cards.show(pages, id);
        });
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.setName("buttonOK");
        ok.addActionListener(e -> {
            apply();
            setVisible(false);
        });
        cancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), pages);
        split.setDividerLocation(180);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /** How pages are laid out: the stand-in has one layout */
    public void setLayoutStyle(int layoutStyle) {
    }

    /** Adds a page under the page parentId (at the top with null) */
    public void addPanel(String id, Object panel, String parentId) {
        if (panel instanceof TitledOptions && registry != null) ((TitledOptions) panel).load(id, registry.getProperties());
        String title = (panel instanceof Component && ((Component) panel).getName() != null) ? ((Component) panel).getName() : id;
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(title);
        DefaultMutableTreeNode parent = (parentId != null && nodes.containsKey(parentId)) ? nodes.get(parentId) : root;
        treeModel.insertNodeInto(node, parent, parent.getChildCount());
        tree.expandPath(new TreePath(parent.getPath()));
        nodes.put(id, node);
        panels.put(id, panel);
        pages.add(new JScrollPane((Component) panel), id);
    }

    /** Adds a page that only shows a text and a title */
    protected void addTextAndTitleOption(String id, String text, String parentId) {
        addPanel(id, new TitledOptions(text, text), parentId);
    }

    /** Writes the values of every page back into the registry's properties */
    public void apply() {
        for (Object panel : panels.values()) {
            if (panel instanceof TitledOptions && registry != null) ((TitledOptions) panel).save(registry.getProperties());
        }
    }

    public void setCloseKey(int keyCode) {
        WindowUtils.bindCloseKey(this, keyCode);
    }
}

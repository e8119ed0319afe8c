// Stand-in for the maker's wizard library: a dialog that leads through steps, with a sidebar of
// the steps taken, Back, Next, Finish, Cancel and Help. The result is 1 when it was finished.
package com.lf.commons.wizard;

import com.lf.commons.config.Settings;
import com.lf.commons.core.Commons;
import com.lf.commons.gui.WindowUtils;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.settings.SettingsReceiver;
import com.lf.commons.settings.SettingsUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Wizard extends JDialog implements SettingsReceiver {

    /** Data the steps share */
    protected final Settings wizardData = new Settings();

    private final JLabel title = new JLabel();
    private final CardLayout cards = new CardLayout();
    private final JPanel steps = new JPanel(cards);
    private final DefaultListModel<String> sidebarModel = new DefaultListModel<>();
    private final JList<String> sidebar = new JList<>(sidebarModel);
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton("Next >");
    private final JButton finish = new JButton("Finish");
    private final JButton cancel = new JButton("Cancel");
    private final JButton help = new JButton("Help");
    private final Vector<WizardStep> path = new Vector<>();
    private String helpId;
    private int result;

    public Wizard() {
        this(null);
    }

    public Wizard(Frame owner) {
        super(owner, true);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        back.setName("buttonBack");
        next.setName("buttonNext");
        finish.setName("buttonFinish");
        cancel.setName("buttonCancel");
        back.addActionListener(e -> back());
        next.addActionListener(e -> next());
        finish.addActionListener(e -> finish());
        cancel.addActionListener(e -> {
            result = 0;
            setVisible(false);
        });
        help.addActionListener(e -> Commons.showHelp(helpId));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton button : new JButton[] { help, back, next, finish, cancel }) buttons.add(button);
        JPanel center = new JPanel(new BorderLayout(5, 5));
        title.setFont(title.getFont().deriveFont(title.getFont().getSize2D() + 2.0F));
        center.add(title, BorderLayout.NORTH);
        center.add(steps, BorderLayout.CENTER);
        getContentPane().add(new JScrollPane(sidebar), BorderLayout.WEST);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setHelpId(null);
    }

    /** Starts over with the first step */
    public void setFirstStep(WizardStep first) {
        path.clear();
        result = 0;
        show(first);
    }

    private void show(WizardStep step) {
        step.setWizard(this);
        path.add(step);
        steps.add(step.getComponent(), String.valueOf(System.identityHashCode(step)));
        cards.show(steps, String.valueOf(System.identityHashCode(step)));
        title.setText(step.getTitle());
        sidebarModel.clear();
        for (WizardStep taken : path) sidebarModel.addElement(taken.getOverview());
        sidebar.setSelectedIndex(path.size() - 1);
        step.onEnter();
        back.setEnabled(path.size() > 1);
        setNextEnabled(step.getNextStep() != null);
        setFinishEnabled(step.getNextStep() == null);
        step.refresh();
    }

    private void next() {
        WizardStep current = path.lastElement();
        WizardStep following = current.getNextStep();
        if (following == null) return;
        current.onLeave();
        show(following);
    }

    private void back() {
        if (path.size() < 2) return;
        path.remove(path.size() - 1).onLeave();
        show(path.remove(path.size() - 1));
    }

    private void finish() {
        for (WizardStep step : path) step.onFinish();
        result = 1;
        setVisible(false);
    }

    /** 1 if the wizard was finished, 0 otherwise */
    public int getResult() {
        return result;
    }

    public void setNextEnabled(boolean enabled) {
        next.setEnabled(enabled);
    }

    public void setFinishEnabled(boolean enabled) {
        finish.setEnabled(enabled);
    }

    public void setHelpId(String helpId) {
        this.helpId = helpId;
        help.setEnabled(helpId != null);
    }

    public void setSidebarWidth(int width) {
        sidebar.setPreferredSize(new Dimension(width, 0));
        sidebar.setFixedCellWidth(width);
    }

    public void setMargin(int margin) {
        ((JPanel) getContentPane()).setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
    }

    public void setCloseKey(int keyCode) {
        WindowUtils.bindCloseKey(this, keyCode);
    }

    public void configureUnit(String unitName, Settings settings) {
        SettingsUtils.configureComponent(unitName, settings, this, "bounds");
    }

    public void storeUnit(String unitName, Settings settings) {
        SettingsUtils.storeComponent(unitName, settings, this, "bounds");
    }

    public void unitRegistered(SettingsManager manager, String unitName) {
    }

    public void unitUnregistered(SettingsManager manager, String unitName) {
    }
}

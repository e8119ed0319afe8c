/*
 * Presents a modal dialog with fourteen hash-algorithm checkboxes, OK, Cancel and Help buttons and
 * an optional flag checkbox, and reports which algorithms were picked. Callers usually get it from
 * create, which chooses a Frame or Dialog owner, fixes the size and centers it; they then call
 * showDialog, which shows the modal dialog on the event dispatch thread and returns result once it
 * is hidden. Button and close-key events go through actionPerformed to ActionTask, which sets
 * result and hides the dialog. CheckBoxListener keeps OK enabled only while at least one algorithm
 * is checked. The dialog and every algorithm checkbox are handed to SettingsUtils in configureUnit
 * and storeUnit under fixed keys.
 */
package com.lf.digester.algorithm;

import com.lf.commons.config.Settings;
import com.lf.commons.core.Core;
import com.lf.commons.gui.WindowUtils;
import com.lf.commons.i18n.BorderTitles;
import com.lf.commons.i18n.I18N;
import com.lf.commons.i18n.I18NValue;
import com.lf.commons.swing.ComponentUtils;
import com.lf.commons.swing.DefaultButtonHandler;
import com.lf.commons.settings.SettingsReceiver;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.settings.SettingsUtils;
import com.lf.commons.util.CommonUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import com.lf.digester.core.MessageBundle;

/**
 * Dialog for checkbox lists.
 * 
 */
public class AlgorithmDialog extends JDialog implements SettingsReceiver, ActionListener {

  /** Result constant for "OK" pressed. */
  public static final int RESULT_OK = 1;

  /** Result constant for "Cancel" pressed. */
  public static final int RESULT_CANCEL = 2;

  /** Dialog result. */
  protected int result = RESULT_CANCEL;

  /** Help topic. */
  String helpTopic = null;

  /**
   * Creates and returns new AlgorithmDialog in design mode only!
   * 
   * @throws InstantiationException
   *           use within application!
   */
  @I18N({@I18NValue(bundle = "TITLE", key = "Algorithm Dialog"),
      @I18NValue(bundle = "BORDER_TITLE", key = "Please specify algorithms to be calculated") })
  public AlgorithmDialog() throws InstantiationException {
    super();
    // Outside a GUI builder (Beans.isDesignTime false) this constructor refuses to build the
    // dialog, so application code must use the Frame or Dialog constructor or create.
    if(!Beans.isDesignTime()) {
      throw new InstantiationException("Do not use this constructor!");
    }
    // Only the designer layout is built here; no listeners or localized texts are attached.
    initComponents();
  }

  /**
   * Creates new AlgorithmDialog with specified Frame parent.
   * 
   * @param i_owner
   *          Frame
   */
  public AlgorithmDialog(Frame i_owner) {
    super(i_owner);
    // A null Frame is rejected after construction, whereas the Dialog constructor accepts null;
    // create uses that Dialog path for dialogs without an owner.
    if(i_owner == null) {
      throw new NullPointerException("Frame owner must not be null");
    }

    // Modality is what lets showDialog read result right after setVisible(true) returns;
    // initComponents then sets the type explicitly to APPLICATION_MODAL.
    super.setModal(true);
    initComponents();

    // A GUI builder needs only the layout, so listeners and localized texts are skipped at design
    // time.
    if(Beans.isDesignTime()) {
      return;
    }

    initBindings();
  }

  /**
   * Creates new AlgorithmDialog with specified Dialog parent.
   * 
   * @param i_owner
   *          Dialog
   */
  public AlgorithmDialog(Dialog i_owner) {
    // create passes a null Dialog when no window ancestor exists; the dialog is then ownerless.
    super(i_owner);

    super.setModal(true);
    initComponents();

    if(Beans.isDesignTime()) {
      return;
    }

    initBindings();
  }

  /**
   * Initialize beans' bindings.
   */
  private void initBindings() {
    // Localized texts replace the English defaults from initComponents. The border title and
    // window title are fetched separately under the BORDER_TITLE and TITLE keys, which the
    // no-argument constructor's I18N annotation declares.
    MessageBundle.localize(this, AlgorithmDialog.class);
    BorderTitles.setTitle(mainPanel, MessageBundle.getString(getClass(), "BORDER_TITLE"));
    super.setTitle(MessageBundle.getString(AlgorithmDialog.class, "TITLE"));
    // All three buttons report to actionPerformed. That method passes the event to ActionTask,
    // which tells the buttons apart by comparing the event source with these fields.
    buttonOK_I18N.addActionListener(this);
    buttonCancel_I18N.addActionListener(this);
    buttonHelp.addActionListener(this);
   
    // Gathers the checkboxes inside boxesPanel by class name; the cast below relies on every
    // collected component being a JCheckBox. The flag checkbox lives in buttonBarPanel, so it gets
    // no listener and never affects OK.
    Vector<Component> v_comps = new Vector<Component>(0);
    ComponentUtils.collectComponents(boxesPanel, v_comps, JCheckBox.class.getName());
    Iterator<Component> v_iter = v_comps.iterator();
    while(v_iter.hasNext()) {
      JCheckBox v_check = (JCheckBox) v_iter.next();
      // Each algorithm checkbox gets its own CheckBoxListener, which calls updateOkButton on every
      // selection change.
      v_check.addItemListener(new CheckBoxListener(this));
    }
    ComponentUtils.release(v_comps);
    
    // Sets the starting OK state before any user input. With the designer defaults, MD5 and SHA-1
    // are checked, getSelectedAlgorithms returns two names and OK starts enabled.
    updateOkButton();
    new DefaultButtonHandler(buttonOK_I18N);
  }

  /**
   * Registers the specified key to cancel the dialog.
   * 
   * @param i_keyCode
   *          int
   */
  public void bindCloseKey(int i_keyCode) {
    // A modifier mask of 0 means the bare key, for example KeyEvent.VK_ESCAPE with no Shift or
    // Ctrl held.
    KeyStroke v_key = KeyStroke.getKeyStroke(i_keyCode, 0);
    // The dialog itself is the listener, so the key reaches actionPerformed with the root pane as
    // source, and ActionTask treats that source like Cancel.
    super.getRootPane().registerKeyboardAction(this, v_key, JComponent.WHEN_IN_FOCUSED_WINDOW);
    // With DO_NOTHING_ON_CLOSE, closing the window does not hide the dialog by default; that case
    // is left to the CloseWindowListener added below.
    super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    super.addWindowListener(new CloseWindowListener(this));
  }

  /**
   * Shows the dialog with waiting return value.
   * 
   * @return choice
   */
  public int showDialog() {
    // ShowDialogTask only calls setVisible(true); because the dialog is modal, that call returns
    // after ActionTask has set result and hidden the dialog.
    Runnable v_runnable = new ShowDialogTask(this);
    // Off the event dispatch thread, invokeAndWait runs the show there and blocks the caller until
    // the modal setVisible returns. On that thread the task runs directly, and the modal dialog
    // runs its own event loop meanwhile.
    if(!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(v_runnable);
      } catch(Exception ex) {
        // A failure is only printed, and result then keeps the value it already held,
        // RESULT_CANCEL for a dialog never confirmed.
        ex.printStackTrace();
      }
    }
    else {
      v_runnable.run();
    }
    // Holds RESULT_OK or RESULT_CANCEL as ActionTask left it when OK, Cancel or the close key hid
    // the dialog.
    return result;
  }

  @Override
  public void setVisible(boolean i_b) {
    // Plain pass-through to JDialog; ShowDialogTask shows the dialog and ActionTask hides it
    // through this method.
    super.setVisible(i_b);
  }
  
  /**
   * Create and return instance of AlgorithmDialog depending on specified component's
   * window ancestor.
   * 
   * @param i_comp
   *          Component
   * @return AlgorithmDialog
   */
  public static AlgorithmDialog create(Component i_comp) {
    AlgorithmDialog v_res;
    // WindowUtils resolves the window that holds i_comp, and that window's type decides which
    // constructor and owner are used.
    Window v_wnd = WindowUtils.getWindow(i_comp);
    if(v_wnd instanceof Frame) {
      // A Frame ancestor becomes the owner; v_wnd cannot be null in this branch because instanceof
      // is false for null, so the Frame constructor's null check passes.
      v_res = new AlgorithmDialog((Frame) v_wnd);
    }
    else if(v_wnd instanceof Dialog) {
      // A Dialog ancestor is passed to the Dialog constructor as the owner.
      v_res = new AlgorithmDialog((Dialog) v_wnd);
    }
    else {
      // With no Frame or Dialog ancestor the dialog has no owner.
      v_res = new AlgorithmDialog((Dialog) null);
      Core.log("COMMONS-0006", Level.WARNING);
    }

    // Fix size and position!
    v_res.setSize(500, 400);
    // The fixed 500 by 400 size replaces the size pack computed in initComponents, so getSize
    // yields width 500 and height 400 for the centering call.
    Dimension v_size = v_res.getSize();
    // Without a window, the location set in initComponents is kept.
    if(v_wnd != null) {
      // centerLocation receives the owner window and the 500 by 400 size, so the dialog is placed
      // relative to that window.
      v_res.setLocation(WindowUtils.centerLocation(v_wnd, v_size.width, v_size.height));
    }
    return v_res;
  }
  
  /* (non-Javadoc)
   * @see com.lf.commons.settings.SettingsReceiver#configureUnit(java.lang.String, com.lf.commons.config.Settings)
   */
  public void configureUnit(String i_id, Settings i_c) {
    // Each component is paired with a fixed key, "this" for the dialog itself, and the keys must
    // match those in storeUnit for a stored state to be found again. The keys differ from the
    // names given with setName, for example checkBoxMD2 versus checkBoxMD2_I18N.
    SettingsUtils.configureComponent(i_id, i_c, this, "this");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxMD2_I18N, "checkBoxMD2");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxMD4_I18N, "checkBoxMD4");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxMD5_I18N, "checkBoxMD5");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxRIPEMD128_I18N, "checkBoxRIPEMD128");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxRIPEMD160_I18N, "checkBoxRIPEMD160");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxRIPEMD256_I18N, "checkBoxRIPEMD256");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxRIPEMD320_I18N, "checkBoxRIPEMD320");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxSHA1_I18N, "checkBoxSHA1");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxSHA224_I18N, "checkBoxSHA224");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxSHA256_I18N, "checkBoxSHA256");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxSHA384_I18N, "checkBoxSHA384");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxSHA512_I18N, "checkBoxSHA512");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxTiger_I18N, "checkBoxTiger");
    SettingsUtils.configureComponent(i_id, i_c, checkBoxWhirlpool_I18N, "checkBoxWhirlpool");
  }

  /* (non-Javadoc)
   * @see com.lf.commons.settings.SettingsReceiver#storeUnit(java.lang.String, com.lf.commons.config.Settings)
   */
  public void storeUnit(String i_id, Settings o_c) {
    // Mirrors configureUnit with the same components, keys and order. A new checkbox has to be
    // added here, in configureUnit and in getSelectedAlgorithms.
    SettingsUtils.storeComponent(i_id, o_c, this, "this");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxMD2_I18N, "checkBoxMD2");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxMD4_I18N, "checkBoxMD4");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxMD5_I18N, "checkBoxMD5");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxRIPEMD128_I18N, "checkBoxRIPEMD128");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxRIPEMD160_I18N, "checkBoxRIPEMD160");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxRIPEMD256_I18N, "checkBoxRIPEMD256");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxRIPEMD320_I18N, "checkBoxRIPEMD320");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxSHA1_I18N, "checkBoxSHA1");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxSHA224_I18N, "checkBoxSHA224");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxSHA256_I18N, "checkBoxSHA256");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxSHA384_I18N, "checkBoxSHA384");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxSHA512_I18N, "checkBoxSHA512");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxTiger_I18N, "checkBoxTiger");
    SettingsUtils.storeComponent(i_id, o_c, checkBoxWhirlpool_I18N, "checkBoxWhirlpool");
  }
  
  /* (non-Javadoc)
   * @see com.lf.commons.settings.SettingsReceiver#unitRegistered(com.lf.commons.settings.SettingsManager, java.lang.String)
   */
  public void unitRegistered(SettingsManager i_u, String i_id) {
  }

  /* (non-Javadoc)
   * @see com.lf.commons.settings.SettingsReceiver#unitUnregistered(com.lf.commons.settings.SettingsManager, java.lang.String)
   */
  public void unitUnregistered(SettingsManager i_u, String i_id) {
  }
  
  /**
   * Set help topic for dialog if some component calls.
   * 
   * @param i_topic
   *          String
   */
  public void setHelpTopic(String i_topic) {
    // While the topic is null the Help button stays disabled, so it cannot fire and ActionTask
    // never reaches showHelp for it.
    helpTopic = i_topic;
    buttonHelp.setEnabled(helpTopic != null);
  }

  /**
   * Return button "OK".
   * 
   * @return JButton
   */
  public JButton getOkButton() {
    // Exposes the button to callers; its enabled state is still reset by updateOkButton whenever a
    // checkbox changes.
    return buttonOK_I18N;
  }

  /**
   * Return button "Cancel".
   * 
   * @return JButton
   */
  public JButton getCancelButton() {
    return buttonCancel_I18N;
  }

  /**
   * Return array of selected algorithms.
   * 
   * @return String[]
   */
  public String[] getSelectedAlgorithms() {
    // Starts empty and appends one name per checked box in a fixed order (MD, RIPEMD, SHA, Tiger,
    // Whirlpool), not in grid order. With only MD5 and SHA-256 checked the result is {"MD5",
    // "SHA-256"}; with none checked it is a zero-length array, not null. These strings, not the
    // checkbox labels, reach the caller: RIPEMD names have no hyphen, SHA names do.
    String[] v_res = new String[0];
    if(checkBoxMD2_I18N.isSelected()) {
      // The cast relies on CommonUtils.append returning a String[] when given a String[].
      v_res = (String[]) CommonUtils.append(v_res, "MD2");
    }
    if(checkBoxMD4_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "MD4");
    }
    if(checkBoxMD5_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "MD5");
    }
    if(checkBoxRIPEMD128_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "RIPEMD128");
    }
    if(checkBoxRIPEMD160_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "RIPEMD160");
    }
    if(checkBoxRIPEMD256_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "RIPEMD256");
    }
    if(checkBoxRIPEMD320_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "RIPEMD320");
    }
    if(checkBoxSHA1_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "SHA-1");
    }
    if(checkBoxSHA224_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "SHA-224");
    }
    if(checkBoxSHA256_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "SHA-256");
    }
    if(checkBoxSHA384_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "SHA-384");
    }
    if(checkBoxSHA512_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "SHA-512");
    }
    if(checkBoxTiger_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "Tiger");
    }
    if(checkBoxWhirlpool_I18N.isSelected()) {
      v_res = (String[]) CommonUtils.append(v_res, "Whirlpool");
    }
    return v_res;
  }
  
  /**
   * Set flag text; if text is null "Do not this show again" checkbox
   * is not visible.
   * 
   * 
   * @param i_text String
   * @param i_sel boolean
   */
  public void setFlag(String i_text, boolean i_sel) {
    // A null text hides the checkbox and clears its label. i_sel is applied either way, so
    // isFlagSelected reports it even while the checkbox is hidden.
    checkBoxFlag_I18N.setVisible(i_text != null);
    checkBoxFlag_I18N.setText(i_text != null ? i_text : "");
    checkBoxFlag_I18N.setSelected(i_sel);
  }
  
  /**
   * Select signal flag.
   * 
   * @param i_sel
   *          boolean
   */
  public void setFlagSelected(boolean i_sel) {
    checkBoxFlag_I18N.setSelected(i_sel);
  }

  /**
   * Return a state of signal flag.
   * 
   * @return boolean
   */
  public boolean isFlagSelected() {
    return checkBoxFlag_I18N.isSelected();
  }

  /**
   * Turn on/off button "OK" depending on checkboxes selection.
   */
  protected void updateOkButton() {
    // OK is enabled exactly when at least one algorithm is checked. It runs once from initBindings
    // and then from CheckBoxListener on every change.
    buttonOK_I18N.setEnabled(getSelectedAlgorithms().length >= 1);
  }
  
  private void initComponents() {
    // Builds the designer layout with English defaults. dialogPane, panel2, panel3 and toolBar
    // stay local because nothing refers to them afterwards.
    JPanel dialogPane = new JPanel();
    mainPanel = new JPanel();
    boxesPanel = new JPanel();
    checkBoxMD2_I18N = new JCheckBox();
    checkBoxSHA1_I18N = new JCheckBox();
    checkBoxMD4_I18N = new JCheckBox();
    checkBoxSHA224_I18N = new JCheckBox();
    checkBoxMD5_I18N = new JCheckBox();
    checkBoxSHA256_I18N = new JCheckBox();
    checkBoxRIPEMD128_I18N = new JCheckBox();
    checkBoxSHA384_I18N = new JCheckBox();
    checkBoxRIPEMD160_I18N = new JCheckBox();
    checkBoxSHA512_I18N = new JCheckBox();
    checkBoxRIPEMD256_I18N = new JCheckBox();
    checkBoxTiger_I18N = new JCheckBox();
    checkBoxRIPEMD320_I18N = new JCheckBox();
    checkBoxWhirlpool_I18N = new JCheckBox();
    buttonBarPanel = new JPanel();
    JPanel panel3 = new JPanel();
    JPanel panel2 = new JPanel();
    buttonOK_I18N = new JButton();
    buttonCancel_I18N = new JButton();
    JToolBar toolBar = new JToolBar();
    buttonHelp = new JButton();
    checkBoxFlag_I18N = new JCheckBox();

    //======== this ========
    setTitle("Algorithm Dialog");
    // APPLICATION_MODAL blocks input to the application's other windows while the dialog is shown.
    // DO_NOTHING_ON_CLOSE leaves the window close button without effect unless a listener, such as
    // the one bindCloseKey adds, handles it.
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setName("this");
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    //======== dialogPane ========
    {
      dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
      dialogPane.setName("dialogPane");
      dialogPane.setLayout(new BorderLayout());

      //======== mainPanel ========
      {
        // This English text is replaced by the localized BORDER_TITLE string in initBindings.
        mainPanel.setBorder(new TitledBorder(null, "Please specify algorithms to be calculated", TitledBorder.LEADING, TitledBorder.TOP));
        mainPanel.setName("panelMain");
        // A single filling cell, so boxesPanel takes all the space inside the titled border.
        mainPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL},
          {TableLayout.FILL}}));
        ((TableLayout)mainPanel.getLayout()).setHGap(5);
        ((TableLayout)mainPanel.getLayout()).setVGap(10);

        //======== boxesPanel ========
        {
          boxesPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
          boxesPanel.setName("panelBoxes");
          // Two equal-width columns. The MD and RIPEMD boxes go in column 0 and the SHA, Tiger and
          // Whirlpool boxes in column 1, across rows 0 to 6.
          boxesPanel.setLayout(new TableLayout(new double[][] {
            {TableLayout.FILL, TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));
          ((TableLayout)boxesPanel.getLayout()).setHGap(5);
          ((TableLayout)boxesPanel.getLayout()).setVGap(10);

          //---- checkBoxMD2_I18N ----
          checkBoxMD2_I18N.setText("MD2");
          checkBoxMD2_I18N.setToolTipText("Recognize MD2 files for directory-based checking?");
          checkBoxMD2_I18N.setName("checkBoxMD2_I18N");
          // TableLayoutConstraints takes the column and row of the first and last cell, then the
          // horizontal and vertical alignment, so (0, 0, 0, 0) is the single top-left cell.
          boxesPanel.add(checkBoxMD2_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxSHA1_I18N ----
          checkBoxSHA1_I18N.setText("SHA-1");
          // SHA-1 and, further below, MD5 are the only boxes checked by default.
          checkBoxSHA1_I18N.setSelected(true);
          checkBoxSHA1_I18N.setToolTipText("Recognize SHA-1 files for directory-based checking?");
          checkBoxSHA1_I18N.setName("checkBoxSHA1_I18N");
          boxesPanel.add(checkBoxSHA1_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxMD4_I18N ----
          checkBoxMD4_I18N.setText("MD4");
          checkBoxMD4_I18N.setToolTipText("Recognize MD4 files for directory-based checking?");
          checkBoxMD4_I18N.setName("checkBoxMD4_I18N");
          boxesPanel.add(checkBoxMD4_I18N, new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxSHA224_I18N ----
          checkBoxSHA224_I18N.setText("SHA-224");
          checkBoxSHA224_I18N.setToolTipText("Recognize SHA-224 files for directory-based checking?");
          checkBoxSHA224_I18N.setName("checkBoxSHA224_I18N");
          boxesPanel.add(checkBoxSHA224_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxMD5_I18N ----
          checkBoxMD5_I18N.setText("MD5");
          checkBoxMD5_I18N.setSelected(true);
          checkBoxMD5_I18N.setToolTipText("Recognize MD5 files for directory-based checking?");
          checkBoxMD5_I18N.setName("checkBoxMD5_I18N");
          boxesPanel.add(checkBoxMD5_I18N, new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxSHA256_I18N ----
          checkBoxSHA256_I18N.setText("SHA-256");
          checkBoxSHA256_I18N.setToolTipText("Recognize SHA-256 files for directory-based checking?");
          checkBoxSHA256_I18N.setName("checkBoxSHA256_I18N");
          boxesPanel.add(checkBoxSHA256_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxRIPEMD128_I18N ----
          checkBoxRIPEMD128_I18N.setText("RIPEMD-128");
          checkBoxRIPEMD128_I18N.setToolTipText("Recognize RIPEMD128 files for directory-based checking?");
          checkBoxRIPEMD128_I18N.setName("checkBoxRIPEMD128_I18N");
          boxesPanel.add(checkBoxRIPEMD128_I18N, new TableLayoutConstraints(0, 3, 0, 3, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxSHA384_I18N ----
          checkBoxSHA384_I18N.setText("SHA-384");
          checkBoxSHA384_I18N.setToolTipText("Recognize SHA-384 files for directory-based checking?");
          checkBoxSHA384_I18N.setName("checkBoxSHA384_I18N");
          boxesPanel.add(checkBoxSHA384_I18N, new TableLayoutConstraints(1, 3, 1, 3, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxRIPEMD160_I18N ----
          checkBoxRIPEMD160_I18N.setText("RIPEMD-160");
          checkBoxRIPEMD160_I18N.setToolTipText("Recognize RIPEMD160 files for directory-based checking?");
          checkBoxRIPEMD160_I18N.setName("checkBoxRIPEMD160_I18N");
          boxesPanel.add(checkBoxRIPEMD160_I18N, new TableLayoutConstraints(0, 4, 0, 4, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxSHA512_I18N ----
          checkBoxSHA512_I18N.setText("SHA-512");
          checkBoxSHA512_I18N.setToolTipText("Recognize SHA-512 files for directory-based checking?");
          checkBoxSHA512_I18N.setName("checkBoxSHA512_I18N");
          boxesPanel.add(checkBoxSHA512_I18N, new TableLayoutConstraints(1, 4, 1, 4, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxRIPEMD256_I18N ----
          checkBoxRIPEMD256_I18N.setText("RIPEMD-256");
          checkBoxRIPEMD256_I18N.setToolTipText("Recognize RIPEMD256 files for directory-based checking?");
          checkBoxRIPEMD256_I18N.setName("checkBoxRIPEMD256_I18N");
          boxesPanel.add(checkBoxRIPEMD256_I18N, new TableLayoutConstraints(0, 5, 0, 5, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxTiger_I18N ----
          checkBoxTiger_I18N.setText("Tiger");
          checkBoxTiger_I18N.setToolTipText("Recognize Tiger files for directory-based checking?");
          checkBoxTiger_I18N.setName("checkBoxTiger_I18N");
          boxesPanel.add(checkBoxTiger_I18N, new TableLayoutConstraints(1, 5, 1, 5, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxRIPEMD320_I18N ----
          checkBoxRIPEMD320_I18N.setText("RIPEMD-320");
          checkBoxRIPEMD320_I18N.setToolTipText("Recognize RIPEMD320 files for directory-based checking?");
          checkBoxRIPEMD320_I18N.setName("checkBoxRIPEMD320_I18N");
          boxesPanel.add(checkBoxRIPEMD320_I18N, new TableLayoutConstraints(0, 6, 0, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));

          //---- checkBoxWhirlpool_I18N ----
          checkBoxWhirlpool_I18N.setText("Whirlpool");
          checkBoxWhirlpool_I18N.setToolTipText("Recognize Whirlpool files for directory-based checking?");
          checkBoxWhirlpool_I18N.setName("checkBoxWhirlpool_I18N");
          boxesPanel.add(checkBoxWhirlpool_I18N, new TableLayoutConstraints(1, 6, 1, 6, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
        }
        mainPanel.add(boxesPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
      }
      dialogPane.add(mainPanel, BorderLayout.CENTER);

      //======== buttonBarPanel ========
      {
        // The first column fills the spare width and holds the flag checkbox; the second column
        // takes only the preferred width of the OK, Cancel and Help group.
        buttonBarPanel.setBorder(new EmptyBorder(5, 10, 0, 0));
        buttonBarPanel.setName("buttonBar");
        buttonBarPanel.setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL, TableLayout.PREFERRED},
          {TableLayout.FILL}}));

        //======== panel3 ========
        {
          panel3.setName("panel3");
          panel3.setLayout(new FlowLayout());

          //======== panel2 ========
          {
            panel2.setName("panel2");
            panel2.setLayout(new TableLayout(new double[][] {
              {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
              {TableLayout.PREFERRED}}));
            ((TableLayout)panel2.getLayout()).setHGap(5);

            //---- buttonOK_I18N ----
            buttonOK_I18N.setText("OK");
            buttonOK_I18N.setName("buttonOK_I18N");
            panel2.add(buttonOK_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

            //---- buttonCancel_I18N ----
            buttonCancel_I18N.setText("Cancel");
            buttonCancel_I18N.setName("buttonCancel_I18N");
            panel2.add(buttonCancel_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));

            //======== toolBar ========
            {
              toolBar.setFloatable(false);
              toolBar.setName("toolBar");

              //---- buttonHelp ----
              buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
              // Stays disabled until setHelpTopic receives a non-null topic.
              buttonHelp.setEnabled(false);
              buttonHelp.setName("buttonHelp");
              toolBar.add(buttonHelp);
            }
            panel2.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.CENTER));
          }
          panel3.add(panel2);
        }
        buttonBarPanel.add(panel3, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));

        //---- checkBoxFlag_I18N ----
        checkBoxFlag_I18N.setText("Do not show again");
        checkBoxFlag_I18N.setVerticalAlignment(SwingConstants.TOP);
        checkBoxFlag_I18N.setName("checkBoxFlag_I18N");
        // Visible by default with the English label; setFlag hides it when given null text.
        buttonBarPanel.add(checkBoxFlag_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.LEFT, TableLayoutConstraints.FULL));
      }
      dialogPane.add(buttonBarPanel, BorderLayout.SOUTH);
    }
    contentPane.add(dialogPane, BorderLayout.CENTER);
    // pack sizes the dialog to its preferred layout; create later overrides this with a fixed 500
    // by 400.
    pack();
    // For a null owner, setLocationRelativeTo centers the dialog on the screen.
    setLocationRelativeTo(getOwner());
  }

  @Override
  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent i_e) {
    // The event is not handled inside this call; ActionTask runs it later on the event dispatch
    // thread, after this listener returns.
    SwingUtilities.invokeLater(new ActionTask(this, i_e));
  }
  
  /**
   * Kept as a field so initBindings can set the localized border title on it.
   */
  private JPanel mainPanel;
  /**
   * Holds the fourteen algorithm checkboxes; initBindings scans it to attach a CheckBoxListener to
   * each.
   */
  private JPanel boxesPanel;
  private JCheckBox checkBoxMD2_I18N;
  private JCheckBox checkBoxSHA1_I18N;
  private JCheckBox checkBoxMD4_I18N;
  private JCheckBox checkBoxSHA224_I18N;
  private JCheckBox checkBoxMD5_I18N;
  private JCheckBox checkBoxSHA256_I18N;
  private JCheckBox checkBoxRIPEMD128_I18N;
  private JCheckBox checkBoxSHA384_I18N;
  private JCheckBox checkBoxRIPEMD160_I18N;
  private JCheckBox checkBoxSHA512_I18N;
  private JCheckBox checkBoxRIPEMD256_I18N;
  private JCheckBox checkBoxTiger_I18N;
  private JCheckBox checkBoxRIPEMD320_I18N;
  private JCheckBox checkBoxWhirlpool_I18N;
  private JPanel buttonBarPanel;
  /**
   * The three buttons are package-private so ActionTask can identify the event source by
   * reference.
   */
  JButton buttonOK_I18N;
  JButton buttonCancel_I18N;
  JButton buttonHelp;
  /**
   * Lies outside boxesPanel, so it never counts toward the selected algorithms or the OK state.
   */
  private JCheckBox checkBoxFlag_I18N;
}

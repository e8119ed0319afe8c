/*
 * Shows PGP key pairs in a four-column table (URL icon, name, e-mail, key id) and keeps a download
 * URL for each key beside it. setKeyInfos rebuilds the shared rowData array and the keyInfos map,
 * which UrlTableModel and KeyCellRenderer read directly by row index, while urlsByKeyId supplies
 * the icon and tooltip for column 0. Selection changes and the availability of key actions set the
 * toolbar button states, and button clicks are handed to KeyActionTask on the event thread.
 * loadState and saveState persist the URL map and the selected key ids under a unit name, writing
 * a count followed by entries numbered from 1.
 */
package com.lf.digester.generate;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.action.KeyActions;
import com.lf.commons.swing.IconLoader;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class KeyUrlPanel extends JPanel implements com.lf.commons.settings.SettingsReceiver, ActionListener, ListSelectionListener, PopupMenuListener
{
  /**
   * Classpath resource for the icon drawn in column 0 of rows whose key has a URL.
   */
  public final static URL downloadIconUrl = KeyUrlPanel.class.getResource("/com/lf/commons/resource/download_16.png");

  protected String[] columnNames;
  /**
   * All four columns report String, so the one String renderer set in the constructor draws every
   * column; this array's length also fixes the width of each rowData row.
   */
  protected Class[] columnClasses = new Class[] { String.class, String.class, String.class, String.class };
  /**
   * One row per key: index 0 stays null because column 0 is drawn from urlsByKeyId, index 1 is the
   * name, index 2 the e-mail, and index 3 the formatted key id that links the row to keyInfos and
   * urlsByKeyId; null until the constructor sets an empty array.
   */
  protected Object rowData[][] = null;

  protected JPopupMenu popupMenu;
  /**
   * Maps each formatted key id to the KeyPairInformation now shown in the table; setKeyInfos
   * rebuilds it.
   */
  protected Hashtable keyInfos = null;
  /**
   * Maps each formatted key id to its URL string; removeStaleUrls drops entries whose key is not
   * in keyInfos.
   */
  protected Hashtable urlsByKeyId = null;
  protected JToolBar toolBar;
  protected JButton buttonAdd_I18N;
  protected JButton buttonImport_I18N;
  protected JButton buttonExport_I18N;
  protected JButton buttonManage_I18N;
  protected JToggleButton toggleButtonAdjust_I18N;
  private JScrollPane tableScroll;
  protected JTable keyTable;
  private JPanel urlPanel;
  private JLabel labelURL_I18N;
  JButton buttonURLEdit_I18N;
  JButton buttonURLDelete_I18N;

  // *************************************************************************************************
  // * LOCALIZATION
  // *************************************************************************************************

  @com.lf.commons.i18n.Localizations(entries = 
      { @com.lf.commons.i18n.Localization(key = "COLUMN_URL"  , defaultText = "URL")
      , @com.lf.commons.i18n.Localization(key = "COLUMN_NAME" , defaultText = "Name")
      , @com.lf.commons.i18n.Localization(key = "COLUMN_EMAIL", defaultText = "eMail")
      , @com.lf.commons.i18n.Localization(key = "COLUMN_ID"   , defaultText = "Key Id")
      , @com.lf.commons.i18n.Localization(key = "ITEM_NEW", defaultText = "Create New Key...")
      , @com.lf.commons.i18n.Localization(key = "ITEM_IMPORT", defaultText = "Import Keys...")
      , @com.lf.commons.i18n.Localization(key = "ITEM_EXPORT", defaultText = "Export Keys...")
      , @com.lf.commons.i18n.Localization(key = "ITEM_MANAGE", defaultText = "Manage Keys...")
      , @com.lf.commons.i18n.Localization(key = "HINT_URL_EDIT", defaultText = "<html><i>The key URL may be based on protocols like http, ftp etc.</i></html>")
      , @com.lf.commons.i18n.Localization(key = "ASK_URL_EDIT"  , defaultText = "Please enter a PGP key URL")
      })
  public KeyUrlPanel()
  {
    initComponents();
    // At design time the panel stops after building its components, so the maps, the column names
    // and the table model stay unset.
    if (Beans.isDesignTime())
    {
      return;
    }

    com.lf.digester.core.MessageBundle.localize(this, KeyUrlPanel.class);

    keyInfos = new Hashtable(0);
    urlsByKeyId = new Hashtable(0);

    // Initialize column names
    columnNames = new String[] { com.lf.digester.core.MessageBundle.getString(getClass(), "COLUMN_URL"), com.lf.digester.core.MessageBundle.getString(getClass(), "COLUMN_NAME"), com.lf.digester.core.MessageBundle.getString(getClass(), "COLUMN_EMAIL"), com.lf.digester.core.MessageBundle.getString(getClass(), "COLUMN_ID") };

    // Initialize the table model
    UrlTableModel tableModel = new UrlTableModel(this);
    // The model must be on the table before the column widths below are set: the designer model
    // has three columns, and getColumn(3) needs the fourth column from UrlTableModel.
    // invokeAndWait blocks until the model is set when this runs off the event thread, and any
    // exception it raises is caught so construction continues.
    try
    {
      Runnable run = new TableModelUpdater(this, tableModel);
      if (SwingUtilities.isEventDispatchThread())
      {
        run.run();
      }
      else
      {
        SwingUtilities.invokeAndWait(run);
      }
    }
    catch (Exception e)
    {
    }

    // Column 0 holds only the URL icon, hence its narrow preferred width.
    keyTable.getColumnModel().getColumn(0).setPreferredWidth(25);
    keyTable.getColumnModel().getColumn(1).setPreferredWidth(70);
    keyTable.getColumnModel().getColumn(2).setPreferredWidth(70);
    keyTable.getColumnModel().getColumn(3).setPreferredWidth(70);
    keyTable.setShowGrid(false);
    keyTable.setIntercellSpacing(new Dimension(0, 0));
    keyTable.getSelectionModel().addListSelectionListener(this);
    keyTable.getTableHeader().setReorderingAllowed(false);

    ImageIcon icon = IconLoader.loadIcon(downloadIconUrl.toString());
    KeyCellRenderer cellRenderer = new KeyCellRenderer(this, icon);
    // Registered for String.class, which covers all four columns through columnClasses.
    keyTable.setDefaultRenderer(String.class, cellRenderer);

    popupMenu = new JPopupMenu();
    popupMenu.addPopupMenuListener(this);
    // Opening the popup calls popupMenuWillBecomeVisible, which fills it.
    com.lf.commons.swing.SwingUtil.installPopupMenu(keyTable, popupMenu);

    buttonAdd_I18N.addActionListener(this);
    buttonImport_I18N.addActionListener(this);
    buttonExport_I18N.addActionListener(this);
    buttonManage_I18N.addActionListener(this);
    toggleButtonAdjust_I18N.addActionListener(this);
    buttonURLEdit_I18N.addActionListener(this);
    buttonURLDelete_I18N.addActionListener(this);
    // Starts with zero rows, so the row count and selection lookups work before setKeyInfos is
    // first called; the button update then disables the URL buttons because nothing is selected.
    rowData = new Object[0][columnClasses.length];
    updateButtonStates();
  }

  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
    keyInfos.clear();
    urlsByKeyId.clear();
  }

  /**
   * Replaces the table contents with one row per key and keeps the selection by key id rather than
   * by row index. Example: if key X was at row 4 and lands at row 1 after the rebuild, its saved
   * id makes selectKeyIds reselect row 1. Only the first user id of each key supplies the name and
   * e-mail. If a key id occurs twice, keyInfos keeps only the later KeyPairInformation. value must
   * not be null, because its length is read.
   */
  public synchronized void setKeyInfos(KeyPairInformation[] value)
  {
    // Must run before rowData is replaced, because getSelectedKeyIds maps the selected row indices
    // through the old rowData.
    String keyIds[] = getSelectedKeyIds();
    keyInfos.clear();

    rowData = new Object[value.length][columnClasses.length];

    for (int i = 0; i < value.length; i++)
    {
      String keyId = com.lf.commons.pgp.PgpKeyUtils.formatKeyId(value[i].getKeyID());
      String userId = value[i].getUserIDs()[0];

      rowData[i] = new Object[columnClasses.length];
      rowData[i][0] = null;
      rowData[i][1] = com.lf.commons.pgp.PgpKeyUtils.extractName(userId);
      rowData[i][2] = com.lf.commons.pgp.PgpKeyUtils.extractEmail(userId);
      rowData[i][3] = keyId;

      keyInfos.put(keyId, value[i]);
    }

    // Runs after keyInfos has been refilled, so URLs of keys that left the list are dropped before
    // the repaint. The data-changed event that follows is needed because UrlTableModel reads
    // rowData directly: the table sees the new rows only after that event.
    removeStaleUrls();
    ((AbstractTableModel) keyTable.getModel()).fireTableDataChanged();
    keyTable.invalidate();
    keyTable.repaint();
    selectKeyIds(keyIds);

    // When the auto-width toggle is on, the column widths are refit to the new content.
    if (toggleButtonAdjust_I18N.isSelected())
    {
      com.lf.commons.swing.SwingUtil.adjustColumnWidths(keyTable, 5);
    }

    updateButtonStates();
  }

  /**
   * Drops URL entries whose key id matches no key in keyInfos. Each URL key is compared with the
   * formatted id of every KeyPairInformation, so the cost grows with the number of URLs times the
   * number of keys. Ids are collected first and removed after the walk, so urlsByKeyId is not
   * changed while its keys are being enumerated. Example: with URLs for A and B and only A loaded,
   * only A's URL remains.
   */
  private void removeStaleUrls()
  {
    // Remove unused keys with URLs
    Vector<String> deletionList = new Vector<String>(0);
    Enumeration keys = urlsByKeyId.keys();
    while (keys.hasMoreElements())
    {
      String urlKeyId = (String) keys.nextElement();

      boolean found = false;
      Enumeration keyInfoIds = keyInfos.keys();
      while (keyInfoIds.hasMoreElements())
      {
        String listKeyId = com.lf.commons.pgp.PgpKeyUtils.formatKeyId(((KeyPairInformation) keyInfos.get(keyInfoIds.nextElement())).getKeyID());
        if (listKeyId.equals(urlKeyId))
        {
          found = true;
          break;
        }
      }

      if (!found)
      {
        deletionList.addElement(urlKeyId);
      }
    }

    for (String keyId : deletionList)
    {
      urlsByKeyId.remove(keyId);
    }
    deletionList.clear();
  }

  /**
   * Maps each selected row index through column 3 of rowData to its KeyPairInformation, in
   * selection order; returns an empty array when nothing is selected.
   */
  public KeyPairInformation[] getSelectedKeyInfos()
  {
    int rows[] = keyTable.getSelectedRows();
    KeyPairInformation[] selectedInfos = new KeyPairInformation[rows.length];

    for (int i = 0; i < rows.length; i++)
    {
      String id = (String) rowData[rows[i]][3];
      selectedInfos[i] = (KeyPairInformation) keyInfos.get(id);
    }

    return selectedInfos;
  }

  /**
   * Does the same row-to-id lookup without resolving the key; setKeyInfos uses it to remember the
   * selection before rebuilding.
   */
  public String[] getSelectedKeyIds()
  {
    int rows[] = keyTable.getSelectedRows();
    String[] ids = new String[rows.length];
    for (int i = 0; i < rows.length; i++)
    {
      ids[i] = (String) rowData[rows[i]][3];
    }
    return ids;
  }

  /**
   * Clears the selection, then adds each row whose key id is in ids as its own one-row interval,
   * so rows that are not next to each other can be selected; ids with no matching row have no
   * effect.
   */
  public synchronized void selectKeyIds(String[] ids)
  {
    keyTable.getSelectionModel().clearSelection();
    for (int i = 0; i < rowData.length; i++)
    {
      if (com.lf.commons.util.CommonUtils.contains((String) rowData[i][3], ids))
      {
        keyTable.getSelectionModel().addSelectionInterval(i, i);
      }
    }
  }

  /**
   * Returns the panel's own map, not a copy, so changes made by the caller show up in the URL
   * icons and in the next saveState.
   */
  public Hashtable getUrls()
  {
    return urlsByKeyId;
  }

  /**
   * Recomputes which buttons are enabled from the current selection: edit needs exactly one
   * selected row, and delete needs at least one selected key with a URL. Example: three rows
   * selected, one of them with a URL, gives containedKeyUrls 1, so delete is enabled and edit is
   * disabled.
   */
  public void updateButtonStates()
  {
    int[] selectedRows = keyTable.getSelectedRows();

    boolean anySelected = (selectedRows.length >= 1);
    boolean singleSelected = (selectedRows.length == 1);
    boolean containsKnownURLs = false;
    KeyPairInformation[] keyInfos = getSelectedKeyInfos();
    int containedKeyUrls = 0;
    for (KeyPairInformation kpi : keyInfos)
    {
      String keyId = com.lf.commons.pgp.PgpKeyUtils.formatKeyId(kpi.getKeyID());
      containsKnownURLs = urlsByKeyId.containsKey(keyId);
      if (containsKnownURLs)
      {
        containedKeyUrls++;
      }
    }

    // The four key-action buttons follow the enabled state of the key manager's KeyActions, and
    // all four are disabled when no KeyActions is available.
    KeyActions keyActions = com.lf.digester.core.MessageBundle.getInstance().getKeyManager().getKeyActions();

    buttonAdd_I18N.setEnabled((keyActions != null) && (keyActions.getAddAction().isEnabled()));
    buttonImport_I18N.setEnabled((keyActions != null) && (keyActions.getImportAction().isEnabled()));
    buttonExport_I18N.setEnabled((keyActions != null) && (keyActions.getExportAction().isEnabled()));
    buttonManage_I18N.setEnabled((keyActions != null) && (keyActions.getManageAction().isEnabled()));

    buttonURLEdit_I18N.setEnabled(singleSelected);
    buttonURLDelete_I18N.setEnabled(anySelected && (containedKeyUrls >= 1));

    toggleButtonAdjust_I18N.setEnabled(true);
  }

  @Override
  public void configureUnit(String prefix, com.lf.commons.config.Settings config)
  {
    // configureUnit and storeUnit use the same suffixes under the prefix; that match is what lets
    // a stored table and toggle state be restored.
    com.lf.commons.settings.SettingsUtils.configureComponent(prefix, config, keyTable, "table");
    com.lf.commons.settings.SettingsUtils.configureComponent(prefix, config, toggleButtonAdjust_I18N, "toggleButtonAdjust");
  }

  @Override
  public void storeUnit(String prefix, com.lf.commons.config.Settings config)
  {
    com.lf.commons.settings.SettingsUtils.storeComponent(prefix, config, keyTable, "table");
    com.lf.commons.settings.SettingsUtils.storeComponent(prefix, config, toggleButtonAdjust_I18N, "toggleButtonAdjust");
  }

  @Override
  public void unitRegistered(com.lf.commons.settings.SettingsManager unit, String unitName)
  {
  }

  @Override
  public void unitUnregistered(com.lf.commons.settings.SettingsManager unit, String unitName)
  {
  }

  public JTable getTable()
  {
    return keyTable;
  }

  /**
   * Restores the URL map and reselects stored key ids. It reads unitName.urls.count, then
   * unitName.urls.N.keyid and unitName.urls.N.url for N from 1 to count; for unitName "sign" with
   * count 2, that is sign.urls.1.keyid through sign.urls.2.url. An entry that fails to read is
   * skipped. The selection matches only rows already in rowData, so setKeyInfos should run first.
   */
  public void loadState(String unitName, com.lf.commons.config.Settings config)
  {
    urlsByKeyId.clear();

    int count = 0;
    count = config.getInt(unitName + ".urls" + ".count", 0);

    // read the url information
    for (int i = 0; i < count; i++)
    {
      try
      {
        String keyId = (String) config.getValue(unitName + ".urls" + "." + (i + 1) + ".keyid", String.class);
        String url = (String) config.getValue(unitName + ".urls" + "." + (i + 1) + ".url", String.class);
        urlsByKeyId.put(keyId, url);
      }
      catch (Exception ex)
      {
      }
    }

    // Selected key ids are stored as unitName.keys.1 through unitName.keys.count, each a formatted
    // key id.
    String[] keys = new String[0];
    count = config.getInt(unitName + ".keys" + ".count", 0);

    for (int i = 0; i < count; i++)
    {
      try
      {
        String keyId = (String) config.getValue(unitName + ".keys" + "." + (i + 1), String.class);
        keys = (String[]) com.lf.commons.util.CommonUtils.append(keys, keyId);
      }
      catch (Exception ex)
      {
      }
    }

    selectKeyIds(keys);
  }

  /**
   * Reads the same layout as loadState without needing a panel. URLs go into storedUrls only when
   * it is non-null, and the stored key ids are returned in stored order, skipping any entry that
   * fails to read.
   */
  public static String[] readStoredKeyIds(String unitName, com.lf.commons.config.Settings config, Hashtable storedUrls)
  {
    if (storedUrls != null)
    {
      int count = config.getInt(unitName + ".urls" + ".count", 0);
      for (int i = 0; i < count; i++)
      {
        try
        {
          String keyId = (String) config.getValue(unitName + ".urls" + "." + (i + 1) + ".keyid", String.class);
          String url = (String) config.getValue(unitName + ".urls" + "." + (i + 1) + ".url", String.class);
          storedUrls.put(keyId, url);
        }
        catch (Exception ex)
        {
        }
      }
    }

    String[] keys = new String[0];
    int count = config.getInt(unitName + ".keys" + ".count", 0);

    for (int i = 0; i < count; i++)
    {
      try
      {
        String keyId = (String) config.getValue(unitName + ".keys" + "." + (i + 1), String.class);
        keys = (String[]) com.lf.commons.util.CommonUtils.append(keys, keyId);
      }
      catch (Exception ex)
      {
      }
    }

    return keys;
  }

  /**
   * Persists the selected keys and the whole URL map through saveKeys.
   */
  public void saveState(String unitName, com.lf.commons.config.Settings config)
  {
    saveKeys(unitName, config, getSelectedKeyInfos());
  }

  /**
   * Writes infos as unitName.keys.count plus entries numbered from 1. It then prunes stale URLs,
   * so the URL count it writes matches the entries that follow. URL entries are numbered in the
   * map's enumeration order, which need not match the order they were added. Readers stop at each
   * count, so higher-numbered entries left from an earlier, longer save are not read.
   */
  protected void saveKeys(String unitName, com.lf.commons.config.Settings config, KeyPairInformation[] infos)
  {
    config.setValue(unitName + ".keys" + ".count", infos.length);

    for (int i = 0; i < infos.length; i++)
    {
      config.setValue(unitName + ".keys" + "." + (i + 1), com.lf.commons.pgp.PgpKeyUtils.formatKeyId(infos[i].getKeyID()));
    }

    removeStaleUrls();
    config.setValue(unitName + ".urls" + ".count", urlsByKeyId.size());
    Enumeration keysWithURLs = urlsByKeyId.keys();
    int i = 1;
    while (keysWithURLs.hasMoreElements())
    {
      String key = (String) keysWithURLs.nextElement();
      config.setValue(unitName + ".urls" + "." + i + ".keyid", key);
      config.setValue(unitName + ".urls" + "." + i + ".url", urlsByKeyId.get(key));
      i++;
    }
  }

  protected JPanel getUrlPanel()
  {
    return urlPanel;
  }

  public JToggleButton getAdjustButton()
  {
    return toggleButtonAdjust_I18N;
  }

  /**
   * Builds the fixed component tree: a toolbar row, a table row that takes the remaining height,
   * and a URL row with a label and its edit and delete buttons. Each button gets its own action
   * command because all of them report to this panel's single actionPerformed.
   */
  private void initComponents()
  {
    toolBar = new JToolBar();
    buttonAdd_I18N = new JButton();
    buttonImport_I18N = new JButton();
    buttonExport_I18N = new JButton();
    buttonManage_I18N = new JButton();
    toggleButtonAdjust_I18N = new JToggleButton();
    tableScroll = new JScrollPane();
    keyTable = new JTable();
    urlPanel = new JPanel();
    labelURL_I18N = new JLabel();
    JToolBar toolBarURL = new JToolBar();
    buttonURLEdit_I18N = new JButton();
    buttonURLDelete_I18N = new JButton();

    // ======== this ========
    setName("this");
    setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED } }));

    // ======== toolBar ========
    {
      toolBar.setFloatable(false);
      toolBar.setRollover(true);
      toolBar.setName("toolBar");

      // ---- buttonAdd_I18N ----
      buttonAdd_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
      buttonAdd_I18N.setToolTipText("Create new PGP key");
      buttonAdd_I18N.setActionCommand("add");
      buttonAdd_I18N.setName("buttonAdd_I18N");
      toolBar.add(buttonAdd_I18N);

      // ---- buttonImport_I18N ----
      buttonImport_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/folder_16.png")));
      buttonImport_I18N.setToolTipText("Import keys");
      buttonImport_I18N.setActionCommand("import");
      buttonImport_I18N.setName("buttonImport_I18N");
      toolBar.add(buttonImport_I18N);

      // ---- buttonExport_I18N ----
      buttonExport_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/disk_blue_16.png")));
      buttonExport_I18N.setToolTipText("Export keys");
      buttonExport_I18N.setActionCommand("export");
      buttonExport_I18N.setName("buttonExport_I18N");
      toolBar.add(buttonExport_I18N);

      // ---- buttonManage_I18N ----
      buttonManage_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/key1_16.png")));
      buttonManage_I18N.setToolTipText("Manage PGP keys");
      buttonManage_I18N.setActionCommand("manage");
      buttonManage_I18N.setName("buttonManage_I18N");
      toolBar.add(buttonManage_I18N);

      // ---- toggleButtonAdjust_I18N ----
      toggleButtonAdjust_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/layout_vertical_16.png")));
      toggleButtonAdjust_I18N.setToolTipText("Adjust the column widths automatically");
      toggleButtonAdjust_I18N.setActionCommand("autowidth");
      toggleButtonAdjust_I18N.setName("toggleButtonAdjust_I18N");
      toolBar.add(toggleButtonAdjust_I18N);
    }
    add(toolBar, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

    // ======== tableScroll ========
    {
      tableScroll.setToolTipText("Please select one or multiple secret keys to create signatures");
      tableScroll.setName("scrollPane");

      // ---- keyTable ----
      keyTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "URL", "Name", "eMail" }));
      // The three-column model set just above is a placeholder that the constructor replaces with
      // UrlTableModel. With auto-resize off, the preferred widths set in the constructor are kept,
      // and the scroll pane scrolls horizontally when the columns are wider than the view.
      keyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      keyTable.setPreferredScrollableViewportSize(new Dimension(100, 100));
      keyTable.setName("table");
      tableScroll.setViewportView(keyTable);
    }
    add(tableScroll, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

    // ======== urlPanel ========
    {
      urlPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
      urlPanel.setName("panelURL");
      urlPanel.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL }, { TableLayout.PREFERRED } }));
      ((TableLayout) urlPanel.getLayout()).setHGap(5);
      ((TableLayout) urlPanel.getLayout()).setVGap(5);

      // ---- labelURL_I18N ----
      labelURL_I18N.setText("Key URL");
      labelURL_I18N.setName("labelURL_I18N");
      urlPanel.add(labelURL_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

      // ======== toolBarURL ========
      {
        toolBarURL.setFloatable(false);
        toolBarURL.setName("toolBarURL");

        // ---- buttonURLEdit_I18N ----
        buttonURLEdit_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
        buttonURLEdit_I18N.setToolTipText("Edit the URL for the selected PGP key");
        buttonURLEdit_I18N.setActionCommand("Edit URL");
        buttonURLEdit_I18N.setName("buttonURLEdit_I18N");
        toolBarURL.add(buttonURLEdit_I18N);

        // ---- buttonURLDelete_I18N ----
        buttonURLDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
        buttonURLDelete_I18N.setToolTipText("Delete the URL for the selected PGP key");
        buttonURLDelete_I18N.setActionCommand("Delete URL");
        buttonURLDelete_I18N.setName("buttonURLDelete_I18N");
        toolBarURL.add(buttonURLDelete_I18N);
      }
      urlPanel.add(toolBarURL, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
    }
    add(urlPanel, new TableLayoutConstraints(0, 2, 0, 2, TableLayout.FULL, TableLayout.FULL));
  }

  /**
   * Events that arrive while the selection is still adjusting are ignored, so the button states
   * update once per finished change.
   */
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
    {
      return;
    }

    KeyPairInformation[] relevantKeys = getSelectedKeyInfos();
    if (relevantKeys.length == 1)
    {
      String keyId = com.lf.commons.pgp.PgpKeyUtils.formatKeyId(relevantKeys[0].getKeyID());
      String url = (String) urlsByKeyId.get(keyId);
    }

    updateButtonStates();
  }

  @Override
  public void actionPerformed(final ActionEvent e)
  {
    // Handling is queued on the event thread through KeyActionTask, so it runs after the current
    // event has been fully dispatched.
    SwingUtilities.invokeLater(new KeyActionTask(this, e));
  }

  @Override
  public void popupMenuCanceled(PopupMenuEvent e)
  {
  }

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
  }

  /**
   * Rebuilds the popup each time it opens. The old items are removed, each key-action button's
   * name is set to its localized menu text, and the popup is then filled from the toolbar's items.
   */
  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
    popupMenu.removeAll();

    buttonAdd_I18N.setName(com.lf.digester.core.MessageBundle.getString(getClass(), "ITEM_NEW"));
    buttonImport_I18N.setName(com.lf.digester.core.MessageBundle.getString(getClass(), "ITEM_IMPORT"));
    buttonExport_I18N.setName(com.lf.digester.core.MessageBundle.getString(getClass(), "ITEM_EXPORT"));
    buttonManage_I18N.setName(com.lf.digester.core.MessageBundle.getString(getClass(), "ITEM_MANAGE"));

    com.lf.commons.swing.SwingUtil.addToolBarItems(popupMenu, toolBar, true);
  }
}

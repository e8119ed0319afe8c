/*
 * Builds the main window as a WindowDesktop holding the file list, the URL list, the task progress
 * and the check and generate option windows at fixed bounds. The two option units are registered
 * with the configuration under the ids that also name their windows. Both lists share one check
 * menu and one generate menu. The Window menu is built from WINDOWS: each item carries a
 * DialogManager key as its action command, and openWindow shows that window. When a Generate or
 * Sync wizard has been finished, openWindow starts the matching task in a task window on the
 * desktop, then closes the wizard.
 */
package com.lf.digester.gui;

import com.lf.commons.ui.WindowDesktop;
import com.lf.commons.ui.filemanager.FileManagerView;
import com.lf.commons.ui.task.ProgressView;
import com.lf.commons.ui.vfs.VfsManagerView;
import com.lf.digester.check.CheckMenu;
import com.lf.digester.check.UrlTypeDetector;
import com.lf.commons.config.Settings;
import com.lf.commons.help.HelpBrowser;
import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.commons.task.TaskRunner;
import com.lf.commons.ui.task.TaskFrame;
import com.lf.commons.util.OrderedHashtable;
import com.lf.digester.core.DialogManager;
import com.lf.digester.core.DigesterConfig;
import com.lf.digester.core.MessageBundle;
import com.lf.digester.generate.DigesterUnit;
import com.lf.digester.engine.sync.SynchronizeTask;
import com.lf.digester.generate.GenerateMenu;
import com.lf.digester.generate.GenerateTaskDialog;
import com.lf.digester.ui.generate.GenerateWizard;
import com.lf.digester.ui.sync.SyncWizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

// **********************************************************************
// Class MainFrame
// **********************************************************************
/**
 * The main window: a desktop with the list of local files, the list of URLs and the progress of
 * the tasks.
 */
public class MainFrame extends JFrame
  {
    // **********************************************************************
    // Variables
    // **********************************************************************
    private final WindowDesktop workspace = new WindowDesktop();
    /**
     * Lists the local files of the start directory; it is also passed as the file list to refresh
     * in generate task windows.
     */
    private final FileManagerView fileView;
    /**
     * Lists URLs, starting at the URI of the same directory.
     */
    private final VfsManagerView urlView;
    private final ProgressView progressView = new ProgressView();
    /**
     * Field initializers run in textual order, so workspace is already set when it is passed here;
     * moving its declaration below this line would pass null.
     */
    private final UrlTypeDetector checkOptions = new UrlTypeDetector(workspace);
    /**
     * Holds the generate options, including the key panel whose selected keys and URLs are handed
     * to generate tasks.
     */
    private final DigesterUnit generateOptions = new DigesterUnit();

    /** The texts of the window menu's items and the DialogManager keys of the windows they open */
    private static final String[][] WINDOWS = {
        {"MENU_GENERATE_WIZARD", DialogManager.GENERATE_WIZARD_ID}, {"MENU_SYNC_WIZARD", DialogManager.SYNC_WIZARD_ID},
        {"MENU_OPTIONS", DialogManager.OPTIONS_DIALOG_ID}, {"MENU_STATUS", DialogManager.STATUS_DIALOG_ID},
        {"MENU_CAPTURE", DialogManager.CAPTURE_DIALOG_ID}, {"MENU_NET_MONITOR", DialogManager.NET_MONITOR_ID},
        {"MENU_HELP", DialogManager.HELP_DIALOG_ID}, {"MENU_RELEASE_NOTES", DialogManager.RELEASE_NOTES_ID},
        {"MENU_REGISTER", DialogManager.REGISTER_DIALOG_ID}, {"MENU_EVALUATION", DialogManager.EVAL_DIALOG_ID}};

    // **********************************************************************
    // Constructors
    // **********************************************************************
    /**
     * Opens the lists on the directory.
     */
    @I18nTexts(texts = {
        @I18nText(key = "MENU_WINDOW", text = "Window"),
        @I18nText(key = "MENU_GENERATE_WIZARD", text = "Generate Wizard..."),
        @I18nText(key = "MENU_SYNC_WIZARD", text = "Sync Wizard..."),
        @I18nText(key = "MENU_OPTIONS", text = "Options..."),
        @I18nText(key = "MENU_STATUS", text = "Status..."),
        @I18nText(key = "MENU_CAPTURE", text = "Capture..."),
        @I18nText(key = "MENU_NET_MONITOR", text = "Network Monitor..."),
        @I18nText(key = "MENU_HELP", text = "Help..."),
        @I18nText(key = "MENU_RELEASE_NOTES", text = "Release Notes..."),
        @I18nText(key = "MENU_REGISTER", text = "Register..."),
        @I18nText(key = "MENU_EVALUATION", text = "Evaluation...") })
    public MainFrame(File directory)
      {
        // The title is the product name followed by its version.
        super(MessageBundle.getInstance().getProductName() + " " + MessageBundle.getInstance().getProductInfo().getVersion());
        setIconImage(new ImageIcon(MainFrame.class.getResource("/com/lf/digester/resource/check_16.png")).getImage());
        // Closing the frame does nothing by itself; the window listener that DigesterGUI adds
        // shuts down the configuration.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getContentPane().add(workspace, BorderLayout.CENTER);
        // 1024 by 720 pixels, which leaves room for the fixed window bounds below, whose widest
        // reaches x = 970.
        setSize(new Dimension(1024, 720));
        fileView = new FileManagerView(directory);
        urlView = new VfsManagerView(directory.toURI().toString());
        // The file list sits at the top left, 480 by 420 pixels. The URL list sits to its right at
        // x = 490. The progress view lies below both at y = 430 and spans 970 pixels.
        workspace.addWindow(fileView, null, "FileManagerView", new Rectangle(0, 0, 480, 420));
        workspace.addWindow(urlView, null, "VfsManagerView", new Rectangle(490, 0, 480, 300));
        workspace.addWindow(progressView, null, "ProgressView", new Rectangle(0, 430, 970, 200));
        // The two option windows use the configuration's unit ids as their window names, the same
        // ids they are registered under below.
        workspace.addWindow(checkOptions, checkOptions.getIcon(), DigesterConfig.UNIT_CHECK_OPTIONS, new Rectangle(490, 310, 300, 300));
        workspace.addWindow(generateOptions, null, DigesterConfig.UNIT_GENERATE_OPTIONS, new Rectangle(560, 40, 440, 560));
        DigesterConfig config = MessageBundle.getInstance().getConfig();
        // Registration uses the ids that also name the windows on the desktop.
        config.register(DigesterConfig.UNIT_CHECK_OPTIONS, checkOptions);
        config.register(DigesterConfig.UNIT_GENERATE_OPTIONS, generateOptions);
        // One instance of each menu serves both the file list and the URL list.
        CheckMenu checkMenu = new CheckMenu(checkOptions);
        GenerateMenu generateMenu = new GenerateMenu(generateOptions);
        fileView.addMenuProvider(checkMenu);
        fileView.addMenuProvider(generateMenu);
        urlView.addMenuProvider(checkMenu);
        urlView.addMenuProvider(generateMenu);
        JMenu menu = new JMenu(MessageBundle.getText(MainFrame.class, "MENU_WINDOW"));
        // One item is created per row of WINDOWS: the first column is the text key and the second
        // is the DialogManager key.
        for (String[] window : WINDOWS)
          {
            JMenuItem item = new JMenuItem(MessageBundle.getText(MainFrame.class, window[0]));
            item.setActionCommand(window[1]);
            // The key is read back from the event's action command rather than from the loop
            // variable.
            item.addActionListener(e -> openWindow(e.getActionCommand()));
            menu.add(item);
          }
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        setJMenuBar(menuBar);
      }

    // **********************************************************************
    // Public
    // **********************************************************************
    /** The desktop of the main window */
    public WindowDesktop getWorkspace()
      {
        return workspace;
      }

    /**
     * Shows the window of the DialogManager key; a finished wizard runs its task in a task window.
     */
    public void openWindow(String key)
      {
        // The DialogManager returns the existing window for the key or creates it.
        Object window = DialogManager.getInstance().getOrCreateWindow(key);
        // A help browser is shown through its window, and a null window ends the method without
        // showing anything.
        if (window instanceof HelpBrowser) window = ((HelpBrowser) window).getWindow();
        if (window == null) return;
        ((Window) window).setVisible(true);
        // The settings are read right after setVisible. A wizard's getSettings returns non-null
        // only once it was finished, as SyncWizard shows, so a cancelled wizard starts no task.
        if (window instanceof GenerateWizard && ((GenerateWizard) window).getSettings() != null)
          {
            Settings settings = ((GenerateWizard) window).getSettings();
            // The wizard's "SELECTION" holds path strings, which are turned into Files index by
            // index.
            String[] paths = (String[]) settings.get("SELECTION", String[].class);
            File[] files = new File[paths.length];
            for (int i = 0; i < paths.length; i++) files[i] = new File(paths[i]);
            // This starts a non-refresh generate task with no URLs and no template name. It passes
            // the keys currently selected in the generate options' key panel and their URLs.
            GenerateTaskDialog.open(files, null, null, settings, false, generateOptions.getKeyPanel().getSelectedKeyInfos(),
                generateOptions.getKeyPanel().getUrls());
          }
        if (window instanceof SyncWizard && ((SyncWizard) window).getSettings() != null)
          {
            SyncWizard wizard = (SyncWizard) window;
            // The entries map each source directory to the directories of its target sets, and the
            // names follow the same row order.
            OrderedHashtable entries = wizard.getEntries();
            String[] names = wizard.getTargetNames();
            TaskRunner task = SynchronizeTask.create(checkOptions.getIcon(), null, entries, names, wizard.getSettings(), workspace,
                true, false, checkOptions.getSettings(), null, null, new Hashtable(), null, -1, null, false, new Hashtable(),
                new Hashtable(), false, null);
            // The synchronize task runs in a plain task window added to the desktop under the name
            // "SynchronizeTask", then it is started.
            TaskFrame frame = new TaskFrame(task);
            workspace.addWindow(frame, checkOptions.getIcon(), "SynchronizeTask", null);
            frame.start();
          }
        // a wizard starts anew the next time
        if (window instanceof GenerateWizard || window instanceof SyncWizard) DialogManager.getInstance().closeWindow(key);
      }
  }

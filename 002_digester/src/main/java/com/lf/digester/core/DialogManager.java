/*
 * Builds, reuses and closes the application's auxiliary windows. The constructor files one empty
 * ObjectEntry per window id in the inherited entries map. getOrCreateWindow fills an entry on its
 * first request: it sizes the window, centres it on the main frame and registers it with the
 * DigesterConfig under a fixed name. Later requests return the stored window with a fresh access
 * time and count, unless a JDialog's owner no longer matches the main frame's window, in which
 * case the entry is discarded first. closeWindow undoes one build by unregistering, disposing and
 * discarding, while isWindowHidden reports visibility. Shared state comes from the MessageBundle
 * singleton; buildDiagnosticProperties and getLicenseSummary yield the diagnostic rows and license
 * text the status dialog also shows.
 */
package com.lf.digester.core;

import com.lf.commons.app.ObjectFactory;
import com.lf.commons.cache.ResourceCache;
import com.lf.commons.gui.EvalDialog;
import com.lf.commons.gui.NetMonitorDialog;
import com.lf.commons.gui.OptionsDialog;
import com.lf.commons.gui.RegisterDialog;
import com.lf.commons.gui.ReleaseNotesArchive;
import com.lf.commons.gui.ReleaseNotesDialog;
import com.lf.commons.gui.StatusDialog;
import com.lf.commons.gui.WindowUtils;
import com.lf.commons.gui.status.EncodingTab;
import com.lf.commons.gui.status.FactoryTab;
import com.lf.commons.gui.status.FontTab;
import com.lf.commons.gui.status.JavaTab;
import com.lf.commons.gui.status.OsTab;
import com.lf.commons.gui.status.PlafTab;
import com.lf.commons.gui.status.ThreadTab;
import com.lf.commons.gui.status.UiTab;
import com.lf.commons.i18n.LocaleInfo;
import com.lf.commons.i18n.LocalizedString;
import com.lf.commons.i18n.LocalizedStrings;
import com.lf.digester.algorithm.PreferencesDialog;
import com.lf.digester.gui.DigesterGUI;
import com.lf.vfslib.core.VFSLibSettings;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.help.HelpSet;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Extends ObjectFactory to use its entries map and discard method; each window id maps to one
 * ObjectEntry whose instance field is null until getOrCreateWindow builds the window.
 */
public class DialogManager extends ObjectFactory {

    /**
     * Holds the manager created lazily by getInstance; it stays null until the first getInstance
     * call.
     */
    protected static DialogManager instance;

    /**
     * Each id string is taken from a class name and serves as the key in the entries map,
     * getOrCreateWindow, isWindowHidden and closeWindow alike.
     */
    public static final String STATUS_DIALOG_ID =
        StatusDialog.class.getName();

    public static final String CAPTURE_DIALOG_ID =
        com.lf.commons.gui.CaptureDialog.class.getName();

    public static final String HELP_DIALOG_ID =
        com.lf.commons.help.HelpBrowser.class.getName();

    public static final String GENERATE_WIZARD_ID =
        com.lf.digester.ui.generate.GenerateWizard.class.getName();

    public static final String RELEASE_NOTES_ID =
        ReleaseNotesDialog.class.getName();

    public static final String REGISTER_DIALOG_ID =
        RegisterDialog.class.getName();

    public static final String OPTIONS_DIALOG_ID =
        OptionsDialog.class.getName();

    public static final String SYNC_WIZARD_ID =
        com.lf.digester.ui.sync.SyncWizard.class.getName();

    public static final String EVAL_DIALOG_ID =
        EvalDialog.class.getName();

    public static final String NET_MONITOR_ID =
        NetMonitorDialog.class.getName();

    /**
     * Every key read below through MessageBundle.getText or getDefaultText with
     * DialogManager.class is declared here, with its default text; %type%, %users% and %npgrade%
     * are placeholders replaced by the code that reads them.
     */
    @LocalizedStrings(entries =
        { @LocalizedString(key = "LINE_LICENSE_TYPE", value = "%type% for %users% User(s)\n"),
          @LocalizedString(key = "LINE_VISIT_BUY", value = "Please visit our website to buy a commercial license\n"),
          @LocalizedString(key = "LINE_NPGRADE", value = "Non-Profit Grade %npgrade%%\n"),
          @LocalizedString(key = "LINE_UNREGISTERED", value = "This is the Community Edition for non-commercial use only\n"),
          @LocalizedString(key = "LINE_VISIT_GET", value = "Please visit our website to get a commercial license\n"),
          @LocalizedString(key = "PROP_USERLOCALE", value = "User Locale"),
          @LocalizedString(key = "PROP_LOGLOCALE", value = "Log Locale"),
          @LocalizedString(key = "PROP_LOCALES", value = "Available Locales"),
          @LocalizedString(key = "PROP_RESTART_URL", value = "Restart URL"),
          @LocalizedString(key = "PROP_BASE_URL", value = "Base URL"),
          @LocalizedString(key = "PROP_RESTART_EXE", value = "Restart Executable"),
          @LocalizedString(key = "PROP_CONFIGDIR", value = "Configuration Directory"),
          @LocalizedString(key = "PROP_JVMID", value = "JVM Identifier"),
          @LocalizedString(key = "PROP_LOGFILE", value = "Log File"),
          @LocalizedString(key = "PROP_LICENSEFILE", value = "License File"),
          @LocalizedString(key = "SUPPORT_DATA_CHOOSER_TITLE", value = "Status Report"),
          @LocalizedString(key = "EVAL_TITLE", value = "Please enter your personal data"),
          @LocalizedString(key = "EVAL_HEADER", value = "The evaluation license key is valid for 30 days"),
          @LocalizedString(key = "CATEGORY_COMMONS", value = "Commons Framework"),
          @LocalizedString(key = "CATEGORY_VFSLIB", value = "VFSLib Library")
    })

    public DialogManager() {

        super();

        /*
         * Register an empty entry for every window type; the windows
         * themselves are created on demand.
         */

        /* --- status dialog */

        String statusClassName  =  StatusDialog.class.getName();

        // All ten entries are built the same way: no instance, the window id, the class name, a
        // CountPolicy(10) and the trailing null, 0, 0; only the id and class name tell them apart.
        com.lf.commons.app.ObjectEntry statusDialogEntry =
            new com.lf.commons.app.ObjectEntry
                (null, STATUS_DIALOG_ID, statusClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(STATUS_DIALOG_ID, statusDialogEntry);

        /* --- capture dialog */

        String captureClassName  =  com.lf.commons.gui.CaptureDialog.class.getName();

        com.lf.commons.app.ObjectEntry captureDialogEntry =
            new com.lf.commons.app.ObjectEntry
                (null, CAPTURE_DIALOG_ID, captureClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(CAPTURE_DIALOG_ID, captureDialogEntry);

        /* --- help dialog */

        String helpClassName  =  com.lf.commons.help.HelpBrowser.class.getName();

        com.lf.commons.app.ObjectEntry helpDialogEntry =
            new com.lf.commons.app.ObjectEntry
                (null, HELP_DIALOG_ID, helpClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(HELP_DIALOG_ID, helpDialogEntry);

        /* --- generate wizard */

        String wizardClassName  =  com.lf.digester.ui.generate.GenerateWizard.class.getName();

        com.lf.commons.app.ObjectEntry wizardDialogEntry =
            new com.lf.commons.app.ObjectEntry
                (null, GENERATE_WIZARD_ID, wizardClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(GENERATE_WIZARD_ID, wizardDialogEntry);

        /* --- release notes */

        String releaseClassName  =  ReleaseNotesDialog.class.getName();

        com.lf.commons.app.ObjectEntry releaseDialogEntry =
            new com.lf.commons.app.ObjectEntry
                (null, RELEASE_NOTES_ID, releaseClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(RELEASE_NOTES_ID, releaseDialogEntry);

        /* --- product registration dialog */

        String registerClassName  =  RegisterDialog.class.getName();

        com.lf.commons.app.ObjectEntry registerDialogEntry =
            new com.lf.commons.app.ObjectEntry
                (null, REGISTER_DIALOG_ID, registerClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(REGISTER_DIALOG_ID, registerDialogEntry);

        /* --- options dialog */

        String optionsClassName  =  OptionsDialog.class.getName();

        com.lf.commons.app.ObjectEntry optionsDialogEntry =
            new com.lf.commons.app.ObjectEntry
                (null, OPTIONS_DIALOG_ID, optionsClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(OPTIONS_DIALOG_ID, optionsDialogEntry);

        /* --- sync wizard */
       
        String dataSyncClassName  =  com.lf.digester.ui.sync.SyncWizard.class.getName();
       
        com.lf.commons.app.ObjectEntry dataSyncDialogEntry =
            new com.lf.commons.app.ObjectEntry
                (null, SYNC_WIZARD_ID, dataSyncClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(SYNC_WIZARD_ID, dataSyncDialogEntry);

        /* --- evaluation license dialog */

        String evalClassName  =  EvalDialog.class.getName();

        // The evaluation entry is filed like the others, although its window is assembled from the
        // registration dialog in getOrCreateWindow.
        com.lf.commons.app.ObjectEntry evalDialogEntry =
            new com.lf.commons.app.ObjectEntry
                (null, EVAL_DIALOG_ID, evalClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(EVAL_DIALOG_ID, evalDialogEntry);
       
        /* --- net monitor dialog */
       
        String netMonitorClassName  =  NetMonitorDialog.class.getName();
       
        com.lf.commons.app.ObjectEntry netMonitorEntry =
            new com.lf.commons.app.ObjectEntry
                (null, NET_MONITOR_ID, netMonitorClassName, new com.lf.commons.app.policy.CountPolicy(10), null, 0, 0);

        super.entries.put(NET_MONITOR_ID, netMonitorEntry);
       
        /*
         * Register the localized strings declared on this constructor.
         */

        MessageBundle.register(this, DialogManager.class);
    }

    /**
     * Return the singleton instance of the DialogManager.
     *
     * @return <code>DialogManager</code> - The DialogManager instance.
     *
     */

    public static DialogManager getInstance() {

        // The first call builds the manager, which also registers the localized strings; every
        // later call returns that same object.
        if (instance == null) {
            instance = new DialogManager();
        }

        return instance;
    }

    /**
     * Get or create a window instance that matches the specified key.
     *
     * @param    windowKey    The locator for the requested object.
     *
     * @return   The requested object, or <code>null</code> if none is available.
     *
     */

    public Object getOrCreateWindow(Object windowKey) {

        // The bundle is read before the key is checked, and supplies the config, main frame,
        // license and other shared state used by the window branches below.
        MessageBundle bundle    =    MessageBundle.getInstance();

        DigesterConfig config = bundle.getConfig();

        // Serves as the reference for centring each new window and as the owner passed to most
        // dialog constructors; the capture dialog, help browser and evaluation dialog are built
        // without it.
        com.lf.digester.gui.MainFrame mainFrame = bundle.getMainFrame();

        /*
         * Find the object entry by the reference key. If no entry exists,
         * there is nothing to provide.
         */

        com.lf.commons.app.ObjectEntry windowEntry =
            (com.lf.commons.app.ObjectEntry) super.entries.get(windowKey);

        // A key the constructor did not register yields null rather than a window.
        if (windowEntry == null) {
            return null;
        }

        // A stored instance is reused instead of built again, so a window keeps its state between
        // requests until its entry is discarded.
        if (windowEntry.instance != null) {

            /*
             * The window instance exists already, so all we have to do
             * is to update the timestamp and the call counter. 
             */

            if (windowEntry.instance instanceof JDialog) {

                JDialog dialog = (JDialog) windowEntry.instance;
               
                // The dialog's owner is compared against the main frame's current window, which
                // WindowUtils looks up.
                Window window = dialog.getOwner();

                /*
                 * Discard a dialog whose owner is no longer the window
                 * of the main frame.
                 */

                if (window != null && window != WindowUtils.getWindow(bundle.getMainFrame())) {
                    // A null owner is left alone; only a dialog owned by some other window is
                    // dropped here, so the request can continue towards the build branches below.
                    super.discard(windowKey);
                }
            }

            /*
             * The entry's window may have been discarded above, thus
             * another check is required. 
             */

            if (windowEntry.instance != null) {
                // On reuse the counter grows by one, for example from 3 to 4, whereas a window
                // built by this call starts at 1 at the end of the method.
                windowEntry.lastAccess = new Date();
                windowEntry.accessCount++;
                return windowEntry.instance;
            }
        }

        /*
         * System Status Window
         */

        if (windowKey.equals(STATUS_DIALOG_ID)) {

            /*
             * Without full access only the basic tabs are available
             * to the user. 
             */

            License license = bundle.getLicense();

            // Read once while the dialog is built; because the stored dialog is reused, a later
            // license change does not alter the set of tabs added here.
            boolean allTabs =  license.hasFullAccess();

            /* --- a status dialog */

            StatusDialog statusDialog = new StatusDialog(mainFrame);

            // Each branch except the evaluation dialog sets a fixed size and passes the same width
            // and height to WindowUtils.centerLocation, so size and position match.
            Dimension dlgSize = new Dimension(640, 520);

            statusDialog.setSize(dlgSize);

            statusDialog.setLocation
                (WindowUtils.centerLocation(mainFrame, dlgSize.width, dlgSize.height));

            // The name registered here must match the one closeWindow unregisters, StatusDialog in
            // both places; the same pairing holds for every branch that registers.
            config.register
                ("StatusDialog", statusDialog);

            // Escape closes the window. Every branch below uses it the same way.
            statusDialog.setCloseKey(KeyEvent.VK_ESCAPE);

            // Listed with the bundle as a dialog; the capture window is added through addFrame
            // instead.
            MessageBundle.getInstance().addDialog((JDialog)statusDialog);

            statusDialog.setIconImage(mainFrame.getIconImage());

            /* --- eyecatcher */

            com.lf.commons.gui.status.EyeCatcherPanel eyeCatcher = new com.lf.commons.gui.status.EyeCatcherPanel();

            // The product name and version come from DigesterGUI, the same source as the static
            // getProductName and getProductVersion below.
            eyeCatcher.setProductName(DigesterGUI.getProductName());

            eyeCatcher.setProductVersion(DigesterGUI.getProductVersion());

            URL iconURL = this.getClass().getResource("/com/lf/digester/resource/check_48.png");

            // ResourceCache is keyed by the resource URL's string form, so this icon and the
            // splash image share cache entries with getCheckIcon and getSplashIcon.
            eyeCatcher.setIcon((ImageIcon) ResourceCache.getInstance().get((Object) iconURL.toString()));

            URL imageURL = this.getClass().getResource("/com/lf/digester/resource/splash.png");

            eyeCatcher.setImage((ImageIcon) ResourceCache.getInstance().get((Object) imageURL.toString()));

           /* --- eyecatcher text */
           
            StringBuilder textBuilder    =
                new StringBuilder(0);

            // The licensed lines appear only when the license has properties and its status is
            // exactly the string OK; any other status, or missing properties, falls through to the
            // two community-edition lines.
            if (license.getProperties() != null && license.getStatus().equals("OK") ) {

                /* --- licensed product */

                Properties licenseProperties = license.getProperties();

                // A missing type or user count shows as a question mark in the text instead of
                // failing.
                String infoTypeName =
                    licenseProperties.getProperty("info_type", "?");

                String infoUsersName =
                    licenseProperties.getProperty("info_users", "?");

                /* --- non-profit grade */

                String productNPGrade =
                    licenseProperties.getProperty("product_npgrade", "0");

                // A blank or missing grade becomes "0".
                if (productNPGrade != null && productNPGrade.trim().isEmpty()) {
                    // For example a grade of three spaces trims to empty and becomes 0, so the
                    // grade line reads Non-Profit Grade 0%.
                    productNPGrade = "0";
                }

                /* --- updated base edition name (maybe) */

                String baseEdition   =
                    license.getEditionName();

                String typeLine      =
                    MessageBundle.getText
                        (DialogManager.class, "LINE_LICENSE_TYPE");

                // The edition name goes before the first line break of the template: with edition
                // E the default text becomes %type% for %users% User(s) E plus the break; a null
                // or blank edition leaves the template as it is.
                if (baseEdition != null && baseEdition.trim().isEmpty() == false) {
                    typeLine = typeLine.replaceFirst
                        ("([\\n])", " " + baseEdition + "\n");
                }

                // Placeholders are filled after the edition insert, so info_type T and info_users
                // 3 turn the example above into T for 3 User(s) E.
                textBuilder.append
                    (typeLine.replaceAll("(%type%)", infoTypeName).
                         replaceAll("(%users%)", infoUsersName));

                // Evaluation licenses get the buy hint instead of the grade; otherwise grade 50
                // renders as Non-Profit Grade 50%, since replacing %npgrade% leaves the template's
                // second percent sign in place.
                if (license.isEvaluation()) {
                    textBuilder.append(MessageBundle.getText
                        (DialogManager.class, "LINE_VISIT_BUY"));
                }
                else {
                    textBuilder.append(MessageBundle.getText
                        (DialogManager.class, "LINE_NPGRADE").replaceAll
                            ("(%npgrade%)", productNPGrade));
                }
            }

            else {

                /* --- unlicensed product */

                textBuilder.append(MessageBundle.getText
                    (DialogManager.class, "LINE_UNREGISTERED"));

                // The unlicensed branch writes just these two lines before the Java line.
                textBuilder.append(MessageBundle.getText
                    (DialogManager.class, "LINE_VISIT_GET"));
            }

            /* --- java runtime information */

            String javaVersion   =
                System.getProperty("java.version");

            String javaVendor    =
                System.getProperty("java.vm.vendor");

            // One line of the form Java version (vendor), built from the running JVM's system
            // properties.
            textBuilder.append("Java ").append
                (javaVersion).append(" (").append
                (javaVendor).append(")\n");

            /* --- application support information */
           
            textBuilder.append
                (MessageBundle.getInstance().getApplicationInfo().getSupportInfo());

            // The text matches getLicenseSummary except that only this copy inserts the edition
            // name into the type line.
            eyeCatcher.setText(textBuilder.toString());

            /* --- put everything together */

            statusDialog.addTab(eyeCatcher);

            /* --- application specific properties */

            com.lf.commons.gui.status.ApplicationTab tab =
                new com.lf.commons.gui.status.ApplicationTab();

            config.register("ApplicationTab", tab);

            // false selects MessageBundle.getText for the row names; see
            // buildDiagnosticProperties.
            Properties tabTable = buildDiagnosticProperties(false);

            tab.setProperties(tabTable);

            statusDialog.addTab(tab);

            /* --- text encoding properties (basic) */

            EncodingTab encodings =
                new EncodingTab();

            // The basic tabs follow in a fixed order, encodings, look and feel, operating system,
            // Java runtime and threads, each also registered with the config under its own name.
            statusDialog.addTab(encodings);

            config.register("EncodingTab", encodings);

            /* --- pluggable look and feel (basic) */

            PlafTab plaf =
                new PlafTab();

            statusDialog.addTab(plaf);

            config.register("PLAFTab", plaf);

            /* --- operating system tab (basic) */

            OsTab os =
                new OsTab();

            statusDialog.addTab(os);

            config.register("OSTab", os);

            /* --- java runtime properties tab (basic) */

            JavaTab java =
                new JavaTab();

            statusDialog.addTab(java);

            config.register("JavaTab", java);

            /* --- java thread properties tab (basic) */

            ThreadTab threads =
                new ThreadTab();

            statusDialog.addTab(threads);

            config.register("ThreadTab", threads);

            /* --- available fonts (full) */

            if (allTabs) {
                // With full access the font, UI, factory and cron tabs are added after the basic
                // ones, in that order.
                FontTab fonts =
                    new FontTab();

                statusDialog.addTab(fonts);

                config.register("FontTab", fonts);

                /* --- java ui properties (full) */

                UiTab ui =
                    new UiTab();

                statusDialog.addTab(ui);

                config.register("UITab", ui);

                /* --- factories and builders tab (full) */

                FactoryTab factories =
                    new FactoryTab();

                statusDialog.addTab(factories);

                config.register("FactoryTab", factories);

                /* --- cron service tab (full) */

                com.lf.commons.gui.status.CronTab cron =
                    new com.lf.commons.gui.status.CronTab();

                // The cron tab receives the bundle's scheduler before it is added.
                cron.setScheduler(bundle.getScheduler());

                statusDialog.addTab(cron);

                config.register("CronTab", cron);
            }

            /*  --- additional tabs */

            com.lf.commons.gui.status.NotesTab notesTab =
                new com.lf.commons.gui.status.NotesTab();

            // The notes tab is added last for every license, with its title from DigesterGUI and
            // its content from the bundle.
            notesTab.setNotes
                (DigesterGUI.getNotesTitle(), bundle.getNotesContent());

            statusDialog.addTab(notesTab);

            // Storing the dialog in the entry is what lets later requests reuse it; the shared
            // tail of this method then stamps the access time and count.
            windowEntry.instance = statusDialog;

        }

        /*
         * Capture Window
         */

        else if (windowKey.equals(CAPTURE_DIALOG_ID)) {

        	// The capture window takes no owner argument, unlike most windows built here.
        	com.lf.commons.gui.CaptureDialog captureDialog =
            new com.lf.commons.gui.CaptureDialog();

            Dimension dlgSize = new Dimension(450, 350);

            captureDialog.setSize(dlgSize);

            captureDialog.setLocation
                (WindowUtils.centerLocation(mainFrame, dlgSize.width, dlgSize.height));

            config.register
                ("CaptureDialog", captureDialog);

            captureDialog.setCloseKey(KeyEvent.VK_ESCAPE);
            
            // Registered through addFrame, so the bundle tracks it as a frame rather than among
            // the dialogs added with addDialog.
            MessageBundle.getInstance().addFrame((JFrame) captureDialog);

            URL iconURL = this.getClass().getResource("/com/lf/digester/resource/check_16.png");

            // Unlike the status dialog, which takes the main frame's icon, this window uses the
            // small check icon from the resource cache.
            captureDialog.setIconImage(((ImageIcon) ResourceCache.getInstance().get((Object) iconURL.toString())).getImage());

            // The capture target is the main frame's workspace; closeWindow later stops the
            // capture before disposing the window.
            captureDialog.setTarget(bundle.getMainFrame().getWorkspace());
          

            windowEntry.instance = captureDialog;

        }

        /*
         * Help Dialog
         */

        else if (windowKey.equals(HELP_DIALOG_ID)) {

            // Any failure in the help setup, such as no locator class for the user locale, is
            // caught below; the entry then stays empty and the method returns null.
            try {

                /*
                 * Before we can create the help frame we'll have to create the help set.
                 */

                String packageName  =  "com.lf.digester.help." +
                    bundle.getUserLocale().toString();

                // Help content is found per locale by class name: for a user locale whose string
                // form is en_US the class is com.lf.digester.help.en_US.JarLocator, and
                // Class.forName throws if no such class is on the classpath.
                Class helpLoader     =  Class.forName
                    (packageName + ".JarLocator");

                /*
                 * Create the help set from the help resources found next to
                 * the locator class.
                 */

                HelpSet helpSet  = new HelpSet
                    (null, helpLoader.getResource("help.hs"));

                /* --- the help browser */

                com.lf.commons.help.HelpBrowser browser  =
                    new com.lf.commons.help.HelpBrowser(helpSet);

                Dimension dlgSize = new Dimension(640, 480);
               
                browser.getWindow()
                    .setSize(dlgSize.width, dlgSize.height);

                // TOOLKIT_EXCLUDE keeps the help window usable while any modal dialog of the
                // application is open.
                browser.getWindow()
                    .setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
               
                browser.setLocation
                    (WindowUtils.centerLocation(mainFrame, dlgSize.width, dlgSize.height));

                    browser.setNavigatorWidth(230);

                config.register
                    ("HelpDialog", browser);

                // The browser takes the main frame's icon image.
                browser.setIcon(bundle.getMainFrame().getIconImage());
                browser.setCloseKey(KeyEvent.VK_ESCAPE);
               

                // Assigned as the last step inside the try, so a failure at any earlier step
                // leaves the entry without an instance.
                windowEntry.instance = browser;

            } catch (Exception ex) {
                // The exception is only printed; the caller just sees null from this method.
                ex.printStackTrace();
            }

        }

        /*
         * Generate Wizard
         */

        else if (windowKey.equals(GENERATE_WIZARD_ID)) {

          // Both wizards are built the same way: main frame owner, help id from
          // MessageBundle.getHelpId, fixed size, sidebar width 170, margin 10 and Escape; only the
          // size, help key and config name differ.
          com.lf.digester.ui.generate.GenerateWizard wizard = new com.lf.digester.ui.generate.GenerateWizard(bundle.getMainFrame());

          wizard.setHelpId(MessageBundle.getHelpId("DIGESTER_HELP_ID_GENERATE_WIZARD"));

            Dimension dlgSize = new Dimension(720, 480);

            wizard.setSize(dlgSize);

            wizard.setLocation
                (WindowUtils.centerLocation(mainFrame, dlgSize.width, dlgSize.height));

            wizard.setSidebarWidth(170);

            config.register("GenerateWizard", wizard);

            wizard.setCloseKey(KeyEvent.VK_ESCAPE);
            wizard.setMargin(10);

            windowEntry.instance = wizard;
        }

        /*
         * Release Notes
         */

        else if (windowKey.equals(RELEASE_NOTES_ID)) {

            ReleaseNotesDialog notesDialog =
                new ReleaseNotesDialog(mainFrame);

            Dimension dlgSize = new Dimension(720, 540);

            notesDialog.setSize(dlgSize);

            notesDialog.setLocation
                (WindowUtils.centerLocation(mainFrame, dlgSize.width, dlgSize.height));

            /* --- get library archive */

            ReleaseNotesArchive libraryArchive =
                bundle.getReleaseNotes();

            /*
             * Merge the Commons and VFSLib release notes into the
             * library archive, each under its own category.
             */

            Date releaseDate =  null;

            // A failure while parsing the date or merging the Commons notes is printed and skips
            // the remaining merges, but the dialog is still built with whatever the archive holds
            // at that point.
            try {

              SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd");

              // The release date passed to both merges is parsed from a fixed string with the
              // yyyy-MM-dd pattern.
              releaseDate = formatter.parse("2008-10-31");

              // The tag arrays are passed to merge as they are, together with a category id and
              // its localized label.
              String[] cvsTags =
                  {"16", "17", "19", "26"};

                ReleaseNotesArchive commonsArchive =
                    com.lf.commons.core.CommonsCore.getInstance().getReleaseNotes();

                // Commons notes are merged only if the Commons core returns an archive.
                if (commonsArchive != null) {
                    libraryArchive.merge
                        (commonsArchive, releaseDate, null, "commons",
                        		MessageBundle.getText(DialogManager.class, "CATEGORY_COMMONS"), cvsTags);
                }

                /*
                 * And now we'll do the same for the VFSLib release notes. 
                 */

                byte[] vfslibBytes =
                    VFSLibSettings.getSharedInstance().getReleaseNotes();

                // VFSLib notes arrive as raw bytes and are loaded into a new archive before
                // merging; null bytes skip this step.
                if (vfslibBytes != null) {

                    try {

                        ReleaseNotesArchive vfslibArchive =
                            new ReleaseNotesArchive();

                        ByteArrayInputStream bytesStream =
                            new ByteArrayInputStream(vfslibBytes);

                        vfslibArchive.load(bytesStream);
                        bytesStream.close();

                        // Merged under the vfslib id and the CATEGORY_VFSLIB label with a single
                        // tag; an error here is absorbed by the inner catch and does not stop the
                        // dialog build.
                        libraryArchive.merge
                            (vfslibArchive, releaseDate, null, "vfslib",
                        		MessageBundle.getText(DialogManager.class, "CATEGORY_VFSLIB"), new String [] { "14" });

                    }

                    catch (Exception ex) {

                        /*
                         * Failures while adding the VFSLib notes are ignored. 
                         */

                    }
                }
            }

            catch (Exception ex) {
                ex.printStackTrace();
            }

            /*
             * Add the pages to the dialog.
             */

            com.lf.commons.app.ApplicationInfo appListener = bundle.getApplicationInfo();
           
            // Product name, version and build number come from the bundle's application info
            // rather than from DigesterGUI.
            notesDialog.setReleaseNotes(libraryArchive, appListener.getProductName(), appListener.getProductVersion(), appListener.getBuildNumber());

            config.register
                ("ReleaseNotes", notesDialog);

            notesDialog.setCloseKey(KeyEvent.VK_ESCAPE);
           
            MessageBundle.getInstance().addDialog((JDialog)notesDialog);

            URL iconURL = this.getClass().getResource("/com/lf/digester/resource/check_16.png");

            // Uses the same small check icon as the capture window.
            notesDialog.setIconImage(((ImageIcon) ResourceCache.getInstance().get((Object) iconURL.toString())).getImage());
            windowEntry.instance = notesDialog;

        }

        /*
         * The Product Registration Dialog
         */

        else if (windowKey.equals(REGISTER_DIALOG_ID)) {

          RegisterDialog registrationDialog =
            new RegisterDialog(bundle.getMainFrame());

          Dimension dlgSize = new Dimension(680, 450);

          registrationDialog.setSize(dlgSize);

          registrationDialog.setLocation
          (WindowUtils.centerLocation(mainFrame, dlgSize.width, dlgSize.height));

          config.register
          ("RegisterDialog", registrationDialog);

          // The dialog gets the license object current at build time; since the instance is
          // reused, later requests return a dialog still holding that object.
          registrationDialog.setLicense(bundle.getLicense());
          registrationDialog.setCloseKey(KeyEvent.VK_ESCAPE);

          MessageBundle.getInstance().addDialog((JDialog)registrationDialog);

          windowEntry.instance = registrationDialog;
        }

        /*
         * The Options Dialog.
         */

        else if (windowKey.equals(OPTIONS_DIALOG_ID)) {

          // The options id builds a PreferencesDialog, the only window here that receives the
          // config in its constructor.
          PreferencesDialog optionsDialog =
            new PreferencesDialog(bundle.getMainFrame(), config);

          Dimension dlgSize = new Dimension(700, 520);

          optionsDialog.setSize(dlgSize);

          optionsDialog.setLocation
          (WindowUtils.centerLocation(mainFrame, dlgSize.width, dlgSize.height));

          config.register
          ("OptionsDialog", optionsDialog);

          optionsDialog.setCloseKey(KeyEvent.VK_ESCAPE);

          MessageBundle.getInstance().addDialog((JDialog)optionsDialog);

          windowEntry.instance = optionsDialog;
        }

        /*
         * The Synchronizer Wizard.
         */
       
        else if (windowKey.equals(SYNC_WIZARD_ID)) {

            com.lf.digester.ui.sync.SyncWizard wizard =
              new com.lf.digester.ui.sync.SyncWizard(bundle.getMainFrame());

            wizard.setHelpId(MessageBundle.getHelpId("DIGESTER_HELP_ID_SYNC_WIZARD"));

            Dimension dlgSize = new Dimension(800, 530);

            wizard.setSize(dlgSize);

            wizard.setLocation
                (WindowUtils.centerLocation(mainFrame, dlgSize.width, dlgSize.height));

            wizard.setSidebarWidth(170);

            config.register("SyncWizard", wizard);

            wizard.setCloseKey(KeyEvent.VK_ESCAPE);
            wizard.setMargin(10);

            windowEntry.instance = wizard;

        }

        /*
         * Eval License Dialog.
         */

        else if (windowKey.equals(EVAL_DIALOG_ID)) {

            /*
             * The evaluation dialog is built on top of the registration
             * dialog, so that one has to be available first.
             */

            String _title =
                MessageBundle.getText
                    (DialogManager.class, "EVAL_TITLE");

            String _header =
                MessageBundle.getText
                    (DialogManager.class, "EVAL_HEADER");

            // The registration dialog is fetched through this method recursively, so an existing,
            // still-owned one is reused with its access count raised, and a missing one is built
            // first; without it no evaluation dialog is built.
            RegisterDialog registrationDialog = (RegisterDialog)
                getOrCreateWindow(REGISTER_DIALOG_ID);

            if (registrationDialog == null) {
                return null;
            }

            // Built from the registration dialog with the localized title and header; unlike the
            // other branches this one sets no size or location and does not register with the
            // config or the bundle.
            EvalDialog eval =
                EvalDialog.create
                    (registrationDialog, _title, _header);

            /* --- inject additional ids into dialog */
           
            eval.setInstallId(bundle.getApplicationInfo().getInstallId());

            // The install id and product code come from the bundle's application info.
            eval.setProductCode(bundle.getApplicationInfo().getProductCode());

            /* --- inject available edition names and ids into the dialog */
           
            eval.addEdition
                ("Basic Edition", "Data Digester Basic Edition", true);

            // Three editions are offered; only the first call passes true, and the Standard and
            // Enterprise entries pass false.
            eval.addEdition
                ("Standard Edition", "Data Digester Standard Edition", false);

            eval.addEdition
               ("Enterprise Edition", "Data Digester Enterprise Edition", false);

            eval.setCloseKey(KeyEvent.VK_ESCAPE);

            windowEntry.instance = eval;

        }
       
        /*
         * Net Activity Monitor Dialog.
         */

        else if (windowKey.equals(NET_MONITOR_ID)) {

            NetMonitorDialog monitor =
                new NetMonitorDialog(mainFrame);

            Dimension dlgSize = new Dimension(720, 360);

            monitor.setSize(dlgSize);

            monitor.setLocation
                (WindowUtils.centerLocation(mainFrame, dlgSize.width, dlgSize.height));
            
            config.register
                ("NetMonitor", monitor);

            monitor.setCloseKey(KeyEvent.VK_ESCAPE);
            MessageBundle.getInstance().addDialog((JDialog)monitor);

            windowEntry.instance = monitor;

        }
        /*
         * If we have a visual component created at this point, then
         * update the entry and return the component.
         */

        if (windowEntry.instance != null) {
            // Only a window built by this call reaches here, and its count starts at 1; a branch
            // that left the instance empty, such as a failed help setup, ends in the null return
            // below.
            windowEntry.lastAccess = new Date();
            windowEntry.accessCount = 1;
            return windowEntry.instance;
        }

        return null;

    }

    /**
     * Create a properties table that contains diagnostic information.
     *
     * @param  localize            Selects which lookup supplies the property names.
     *
     * @return   The complete application properties table.
     *
     */

    public static Properties buildDiagnosticProperties
        (boolean localize) {

        // Static, so the table can be built without a manager instance; every value comes from the
        // MessageBundle singleton or from system properties.
        MessageBundle bundle =
            MessageBundle.getInstance();

        /*
         * Create the basic part of the properties table. The application
         * information is only passed with full access.
         */

        Properties tabTable   =

            com.lf.commons.gui.status.ApplicationTab.createProperties
                (bundle.getLicense().hasFullAccess() ? bundle.getApplicationInfo() : null);

        /*
         * Add the application properties.
         */

        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_USERLOCALE") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_USERLOCALE"),
                    bundle.getUserLocale().toString()
            );

        // This and every other row share one pattern: localize true takes the row name from
        // getDefaultText, false from getText, and the value is the bundle's current setting as a
        // string.
        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_LOGLOCALE") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_LOGLOCALE"),
                    bundle.getLogLocale().toString()
            );

        // toString is called on the config directory, log file and license file, so each must be
        // set in the bundle before this method runs.
        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_CONFIGDIR") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_CONFIGDIR"),
                    bundle.getConfigDirectory().toString()
            );

        // The JVM id is stored as returned, without a toString call.
        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_JVMID") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_JVMID"),
                    bundle.getJvmId()
            );

        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_LOGFILE") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_LOGFILE"),
                    bundle.getLogFile().toString()
            );

        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_LICENSEFILE") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_LICENSEFILE"),
                    bundle.getLicenseFile().toString()
            );

        /*
         * Add the restart properties, empty if they are not defined. 
         */

        String restartURL =
            System.getProperty("com.lf.restart.url", "");

        // The empty-string defaults matter because Properties rejects null values; an unset system
        // property still yields a row with an empty value.
        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_RESTART_URL") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_RESTART_URL"),
                    restartURL
            );

        String baseURL =
            System.getProperty("com.lf.base.url", "");

        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_BASE_URL") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_BASE_URL"),
                    baseURL
            );

        // Read from its own system property, and empty when unset, like the two rows above.
        String restartEXE =
            System.getProperty("exe4j.moduleName", "");

        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_RESTART_EXE") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_RESTART_EXE"),
                    restartEXE
            );

        /*
         * The next section lists the locale names as a space separated list.
         */

        StringBuilder buffer =
            new StringBuilder(0);

        // When getLocales returns null the loop is skipped and the row holds an empty string.
        Vector localeNames =
            bundle.getLocales(false);

        if (localeNames != null) {

            for (LocaleInfo locale :
                (Vector<LocaleInfo>)localeNames) {

                // The first name is appended without a separator and each later one after a single
                // space, so locales de, en and fr give de en fr.
                if (buffer.length() == 0) {
                    buffer.append(locale.toString());
                    continue;
                }

                buffer.append(' ').
                    append(locale.toString());
            }
        }

        tabTable.setProperty
            (localize ? MessageBundle.getDefaultText
                (DialogManager.class, "PROP_LOCALES") :
                MessageBundle.getText
                    (DialogManager.class, "PROP_LOCALES"),
                    buffer.toString()
            );

        // The table holds the rows from ApplicationTab.createProperties plus the ten rows added
        // here.
        return tabTable;
    }

    /**
     * Check whether the window with the given <code>windowKey</code>
     * is hidden. Returns <code>FALSE</code> if no window instance
     * exists for the key, and <code>TRUE</code> for a created window
     * whose kind has no visibility check.
     *
     * @param      windowKey    The locator for the requested object.
     *
     * @return     <code>boolean</code> - TRUE if the window is not visible.
     *
     */

    public boolean isWindowHidden(Object windowKey) {

        com.lf.commons.app.ObjectEntry windowEntry =
            (com.lf.commons.app.ObjectEntry) super.entries.get(windowKey);

        if (windowEntry != null && windowEntry.instance != null) {

            // Each branch casts the instance to its window type and inverts isVisible.
            if (windowKey.equals(STATUS_DIALOG_ID)) {
                return ((StatusDialog) windowEntry.instance).isVisible() == false;
            }

            else if (windowKey.equals(CAPTURE_DIALOG_ID)) {
                return ((com.lf.commons.gui.CaptureDialog) windowEntry.instance).isVisible() == false;
            }
           
            else if (windowKey.equals(HELP_DIALOG_ID)) {
                // For the help id the browser's window is tested, not the browser itself.
                return ((com.lf.commons.help.HelpBrowser) windowEntry.instance).getWindow().isVisible() == false;
            }

            else if (windowKey.equals(GENERATE_WIZARD_ID)) {
                return ((com.lf.digester.ui.generate.GenerateWizard) windowEntry.instance).isVisible() == false;
            }

            else if (windowKey.equals(RELEASE_NOTES_ID)) {
                return ((ReleaseNotesDialog) windowEntry.instance).isVisible() == false;
            }

            else if (windowKey.equals(REGISTER_DIALOG_ID)) {
                return ((RegisterDialog) windowEntry.instance).isVisible() == false;
            }

            else if (windowKey.equals(OPTIONS_DIALOG_ID)) {
                return ((OptionsDialog) windowEntry.instance).isVisible() == false;
            }

            else if (windowKey.equals(SYNC_WIZARD_ID)) {
                return ((com.lf.digester.ui.sync.SyncWizard) windowEntry.instance).isVisible() == false;
            }
           
            else if (windowKey.equals(NET_MONITOR_ID)) {
                return ((NetMonitorDialog) windowEntry.instance).isVisible() == false;
            }

            // The evaluation dialog is the only id without a branch above, so a built one ends
            // here.
            return true;
       
        }

        return false;

    }

    /**
     * Unregister and dispose the window stored under the given key,
     * if one has been created.
     *
     * @param  windowKey    The locator for the requested object.
     *
     */

    public void closeWindow(Object windowKey) {

        com.lf.commons.app.ObjectEntry windowEntry =
            (com.lf.commons.app.ObjectEntry) super.entries.get(windowKey);

        // A key with no entry or no built window is ignored, so calling closeWindow twice does
        // nothing the second time.
        if (windowEntry == null || windowEntry.instance == null) {
            return;
        }

        /*
         * Function-specific shutdowns below.
         */

        DigesterConfig config =   MessageBundle.getInstance().getConfig();

        // Each branch first removes the config name registered in getOrCreateWindow, then disposes
        // the window; for the help id the browser's window is the one disposed.
        if (windowKey.equals(DialogManager.STATUS_DIALOG_ID)) {
            config.unregister("StatusDialog");
            ((StatusDialog) windowEntry.instance).dispose();
        }

        else if (windowKey.equals(CAPTURE_DIALOG_ID)) {
            // The capture is stopped before the window is disposed.
            config.unregister("CaptureDialog");
            ((com.lf.commons.gui.CaptureDialog) windowEntry.instance).stop();
            ((com.lf.commons.gui.CaptureDialog) windowEntry.instance).dispose();
        }

        else if (windowKey.equals(HELP_DIALOG_ID)) {
            config.unregister("HelpDialog");
            ((com.lf.commons.help.HelpBrowser) windowEntry.instance).getWindow().dispose();
        }

        else if (windowKey.equals(GENERATE_WIZARD_ID)) {
            config.unregister("GenerateWizard");
            ((com.lf.digester.ui.generate.GenerateWizard) windowEntry.instance).dispose();
        }

        else if (windowKey.equals(RELEASE_NOTES_ID)) {
            config.unregister("ReleaseNotes");
            ((ReleaseNotesDialog) windowEntry.instance).dispose();
        }

        else if (windowKey.equals(REGISTER_DIALOG_ID)) {
            config.unregister("RegisterDialog");
            ((RegisterDialog) windowEntry.instance).dispose();
        }

        else if (windowKey.equals(OPTIONS_DIALOG_ID)) {
            config.unregister("OptionsDialog");
            ((OptionsDialog) windowEntry.instance).dispose();
        }

        else if (windowKey.equals(SYNC_WIZARD_ID)) {
            // The evaluation dialog has no branch here: closing its key only discards its entry below.
            config.unregister("SyncWizard");
            ((com.lf.digester.ui.sync.SyncWizard) windowEntry.instance).dispose();
        }
       
        else if (windowKey.equals(NET_MONITOR_ID)) {
            config.unregister("NetMonitor");
            ((NetMonitorDialog) windowEntry.instance).dispose();
        }

        // The next request builds the window again.
        super.discard(windowKey);
    }

    /**
     * Static pass-throughs to DigesterGUI, giving the same values shown in the status dialog's
     * eyecatcher.
     */
    public static String getProductName() {
        return DigesterGUI.getProductName();
    }

    public static String getProductVersion() {
        return DigesterGUI.getProductVersion();
    }

    public static ImageIcon getCheckIcon() {

        // The URL's string form is the cache key, the same one the status dialog uses, so both get
        // one cached icon.
        URL iconURL = DialogManager.class.getResource("/com/lf/digester/resource/check_48.png");

        return (ImageIcon) ResourceCache.getInstance().get((Object) iconURL.toString());

    }

    public static ImageIcon getSplashIcon() {

        // Same cache key as the status dialog's splash image, so both share the cached image.
        URL imageURL = DialogManager.class.getResource("/com/lf/digester/resource/splash.png");

        return (ImageIcon) ResourceCache.getInstance().get((Object) imageURL.toString());

    }

    /**
     * Build the license, Java runtime and support summary text.
     *
     * @return the summary text.
     */
    public static String getLicenseSummary() {
   
    	// Produces the same lines as the status dialog's eyecatcher, from the bundle's license,
    	// the JVM's system properties and the support info, but without inserting the edition name
    	// into the type line.
    	MessageBundle bundle =  MessageBundle.getInstance();
      StringBuilder textBuilder = new StringBuilder(0);
    	
          License license = bundle.getLicense();

          // Same gate as the status dialog: license properties present and status exactly OK.
          if (license.getProperties() != null && license.getStatus().equals("OK") ) {

              /* --- licensed product */
             
              Properties licenseProperties = license.getProperties();

              String infoTypeName =
                  licenseProperties != null ?
                      licenseProperties.getProperty("info_type", "?") : "?";

              String infoUsersName =
                  licenseProperties != null ?
                      licenseProperties.getProperty("info_users", "?") : "?";

              /* --- non-profit grade */

              String productNPGrade =
                  licenseProperties != null ?
                      licenseProperties.getProperty("product_npgrade", "0") : "?";
             
              // A blank or missing grade becomes "0".
              if (productNPGrade != null && productNPGrade.trim().isEmpty()) {
                  productNPGrade = "0";
              }
             
              // With info_type T and info_users 3 the default template yields T for 3 User(s)
              // followed by a line break.
              textBuilder.append
                  (MessageBundle.getText
                      (DialogManager.class, "LINE_LICENSE_TYPE").replaceAll
                          ("(%type%)", infoTypeName).replaceAll
                              ("(%users%)", infoUsersName));

              if (license.isEvaluation()) {
                  textBuilder.append(MessageBundle.getText
                      (DialogManager.class, "LINE_VISIT_BUY"));
              }
              else {
                  textBuilder.append(MessageBundle.getText
                      (DialogManager.class, "LINE_NPGRADE").replaceAll
                          ("(%npgrade%)", productNPGrade));
              }
          }
         
          else {
         
              /* --- unlicensed product */
             
              textBuilder.append(MessageBundle.getText
                  (DialogManager.class, "LINE_UNREGISTERED"));
             
              textBuilder.append(MessageBundle.getText
                  (DialogManager.class, "LINE_VISIT_GET"));
          }
         
          /* --- java runtime information */
         
          String javaVersion  =
              System.getProperty("java.version");

          String javaVendor   =
              System.getProperty("java.vm.vendor");
         
          textBuilder.append("Java ").append
              (javaVersion).append(" (").append
              (javaVendor).append(")\n");
         
          /* --- application support information */

          textBuilder.append
              (MessageBundle.getInstance().getApplicationInfo().getSupportInfo());
         
         
        // Every line before the support info ends in a line break; the support info is appended as
        // supplied.
        return textBuilder.toString();
    }
   
}

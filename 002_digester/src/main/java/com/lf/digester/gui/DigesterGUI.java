/*
 * Starts the desktop program. It derives a configuration directory in the home directory from the
 * product's short name and version, creates it if needed, migrates the old configuration into it,
 * then loads a DigesterConfig from it. It sets the look and feel and initializes the message
 * bundle. On the event thread it opens the main window on the argument directory or on home, and
 * it shuts the configuration down when that window is closing. Each start step logs its message id
 * through log.
 */
package com.lf.digester.gui;

import com.lf.digester.core.DigesterConfig;
import com.lf.digester.core.DigesterMessages;
import com.lf.digester.core.MessageBundle;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

// **********************************************************************
// Class DigesterGUI
// **********************************************************************
/**
 * The desktop program: sets up the texts, the configuration (in the command line's default
 * directory) and its locale, then opens the main window on the directory given as argument (or
 * the home directory).
 */
public class DigesterGUI
  {
    // **********************************************************************
    // Public
    // **********************************************************************
    public static void main(String[] args)
      {
        MessageBundle data = MessageBundle.getInstance();
        log("DIGEST-0016");
        File home = new File(System.getProperty("user.home"));
        // The argument is used only when it names an existing directory; a missing or
        // non-directory argument falls back to home.
        File directory = (args.length > 0 && new File(args[0]).isDirectory()) ? new File(args[0]) : home;
        // The regex replaces the trailing "number.number" of the version, so "2.5.3" gives "2.x.x"
        // and "2.5" gives "x.x". One directory is therefore shared by all versions with the same
        // leading part.
        File configDir = new File(home, "." + data.getProductInfo().getShortName() + "-"
            + data.getProductInfo().getVersion().replaceFirst("([0-9]+[\\.][0-9]+$)", "x.x"));
        // If the directory neither exists nor can be created, the failure is logged and the
        // program ends without a window.
        if (!configDir.isDirectory() && !configDir.mkdirs())
          {
            log("DIGEST-0009", "(%dir%)", configDir.getPath());
            return;
          }
        // Migration runs before the configuration is created and loaded from this directory.
        data.migrateConfiguration(configDir);
        DigesterConfig config = new DigesterConfig(configDir, data.getProductInfo().getShortName() + ".conf", "keystore", "keystore.conf");
        // The bundle is stored as the "Settings" property before load runs.
        config.setProperty("Settings", data);
        config.load(false);
        data.setConfig(config);
        config.registerFileFilters();
        log("DIGEST-0017");
        try
          {
            // The cross-platform look and feel is used; a failure is only logged as a warning and
            // start goes on.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
          }
        catch (Exception e)
          {
            MessageBundle.log(Level.WARNING, e.toString());
          }
        log("DIGEST-0018");
        data.initialize();
        // A license status other than "OK" is only logged; the program still starts.
        if (!data.getLicense().getStatus().equals("OK")) log("DIGEST-0015");
        // The window is built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(() ->
          {
            MainFrame frame = new MainFrame(directory);
            data.setMainFrame(frame);
            frame.addWindowListener(new WindowAdapter()
              {
                public void windowClosing(WindowEvent e)
                  {
                    // MainFrame does nothing by itself on close, so this listener is where closing
                    // the window shuts down the configuration.
                    config.shutdown(false, true);
                  }
              });
            frame.setVisible(true);
            log("DIGEST-0019");
          });
      }

    public static String getProductName()
      {
        return MessageBundle.getInstance().getProductName();
      }

    public static String getProductVersion()
      {
        return MessageBundle.getInstance().getProductInfo().getVersion();
      }

    /** The title of the notes in the status window */
    public static String getNotesTitle()
      {
        return "Release Notes";
      }

    // **********************************************************************
    // Private
    // **********************************************************************
    /** Logs the text of a start step (its id in DigesterMessages) */
    private static void log(String id, String... patternAndValue)
      {
        // Exactly two extra arguments are taken as a placeholder and its value, as in
        // ("DIGEST-0009", "(%dir%)", path). Any other count logs the plain message.
        String text = (patternAndValue.length == 2)
            ? MessageBundle.getMessage(DigesterMessages.class, id, new String[] {patternAndValue[0]}, new String[] {patternAndValue[1]})
            : MessageBundle.getMessage(DigesterMessages.class, id);
        MessageBundle.log(Level.INFO, id + " " + text);
      }
  }

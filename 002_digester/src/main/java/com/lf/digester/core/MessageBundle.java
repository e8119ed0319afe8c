package com.lf.digester.core;

import com.lf.commons.app.ApplicationInfo;
import com.lf.commons.config.Settings;
import com.lf.commons.core.Commons;
import com.lf.commons.gui.ReleaseNotesArchive;
import com.lf.commons.i18n.UserLocale;
import com.lf.commons.pgp.KeyManager;
import com.lf.commons.pgp.KeyRepository;
import com.lf.commons.props.SecureProperties;
import com.lf.commons.security.PGPKeyStore;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.settings.SettingsReceiver;
import com.lf.commons.task.TaskRunner;
import com.lf.commons.util.ConfigStore;
import com.lf.commons.util.ProductInfo;
import com.lf.digester.gui.MainFrame;

import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.swing.JDialog;
import javax.swing.JFrame;

// **********************************************************************
// Class MessageBundle
// **********************************************************************
/**
 * This class holds the texts of the program and what the parts of the program share: the
 * product data, the configuration, the locale, the licence, the PGP key store and the main
 * window. A text is looked up by the class that owns it and its key; the default texts come from
 * the text annotation on the owner's constructor. It is the unit "Settings" of the configuration
 * (the locale).
 */
public class MessageBundle implements SettingsReceiver
  {
    // **********************************************************************
    // Variables
    // **********************************************************************
    private static final Logger logger = Logger.getLogger("com.lf.digester");
    /** Default texts per owner class (key -> text) */
    private static final Hashtable<Class, Hashtable<String, String>> defaults = new Hashtable<>();
    /** Open dialogs and running tasks by their ids */
    private static final Hashtable<String, Object> registry = new Hashtable<>();
    /** The locales the program has texts for */
    private static final Vector<UserLocale> LOCALES = new Vector<>(java.util.List.of(new UserLocale("eng", "US")));
    private static final MessageBundle instance = new MessageBundle();
    /** The PGP keys of the program */
    private final PGPKeyStore keyStore = new PGPKeyStore();
    private final ProductInfo productInfo = readProductInfo();
    private final UnitStore unitStore = new UnitStore();
    private final Vector<java.awt.Window> windows = new Vector<>();
    private DigesterConfig config;
    private MainFrame mainFrame;
    private UserLocale locale = LOCALES.get(0);
    private License license;

    // **********************************************************************
    // Public
    // **********************************************************************
    public static MessageBundle getInstance()
      {
        return instance;
      }

    /**
     * Returns the text of owner under key, or the key itself when there is none.
     */
    public static String getMessage(Class owner, String key)
      {
        String text = getDefaults(owner).get(key);
        return (text == null) ? key : text;
      }

    public static String getString(Class owner, String key)
      {
        return getMessage(owner, key);
      }

    public static String getText(Class owner, String key)
      {
        return getMessage(owner, key);
      }

    /**
     * Returns the text of owner under key with each regex of patterns replaced by the value of the
     * same index; values are taken literally.
     */
    public static String getMessage(Class owner, String key, String[] patterns, String[] values)
      {
        String text = getMessage(owner, key);
        for (int i = 0; i < patterns.length; i++)
          {
            text = text.replaceAll(patterns[i], Matcher.quoteReplacement(String.valueOf(values[i])));
          }
        return text;
      }

    public static String format(Class owner, String key, String[] patterns, String[] values)
      {
        return getMessage(owner, key, patterns, values);
      }

    public static String formatMessage(Class owner, String key, String[] patterns, String[] values)
      {
        return getMessage(owner, key, patterns, values);
      }

    public static String formatText(Class owner, String key, String[] patterns, String[] values)
      {
        return getMessage(owner, key, patterns, values);
      }

    public static String getFormattedMessage(Class owner, String key, String[] patterns, String[] values)
      {
        return getMessage(owner, key, patterns, values);
      }

    /**
     * Sets the texts of the buttons and labels under component whose names end in "_I18N" from
     * the owner's texts under those names; components without a text keep theirs.
     */
    public static void localize(Component component, Class owner)
      {
        Commons.localize(component, name -> getDefaults(owner).get(name));
      }

    /**
     * Returns the help id of a topic of the program's help.
     */
    public static String getHelpId(String topic)
      {
        return topic;
      }

    /** Keeps an open dialog under its id */
    public static void registerDialog(String id, JDialog dialog)
      {
        registry.put(id, dialog);
      }

    /** Keeps a task under its id */
    public static void registerTask(String id, TaskRunner task)
      {
        registry.put(id, task);
      }

    /** Drops what is kept under the id */
    public static void unregister(String id)
      {
        registry.remove(id);
      }

    /** Places a dialog over its owner before it is shown */
    public void prepareDialog(JDialog dialog)
      {
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
      }

    public PGPKeyStore getKeyStore()
      {
        return keyStore;
      }

    public KeyRepository getKeyRepository()
      {
        return keyStore;
      }

    public KeyManager getKeyManager()
      {
        return keyStore;
      }

    public static void log(Level level, String text)
      {
        logger.log(level, text);
      }

    /** Makes the default texts of the owner known */
    public static void register(Object component, Class owner)
      {
        getDefaults(owner);
      }

    /** The default (unlocalized) text of the owner under key */
    public static String getDefaultText(Class owner, String key)
      {
        return getMessage(owner, key);
      }

    // **********************************************************************
    // Product
    // **********************************************************************
    private static ProductInfo readProductInfo()
      {
        try
          {
            return new ProductInfo(MessageBundle.class.getResourceAsStream("/deploy.properties"));
          }
        catch (Exception e)
          {
            throw new IllegalStateException("Product data deploy.properties missing", e);
          }
      }

    public ProductInfo getProductInfo()
      {
        return productInfo;
      }

    public String getProductName()
      {
        return productInfo.getName();
      }

    public ApplicationInfo getApplicationInfo()
      {
        return new ApplicationInfo(productInfo.getName(), productInfo.getVersion(), productInfo.getBuild(), getJvmId(),
            productInfo.getProductId());
      }

    /** The text of the program's release notes */
    public String getNotesContent()
      {
        try (InputStream in = MessageBundle.class.getResourceAsStream("/com/lf/digester/resource/notes.txt"))
          {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
          }
        catch (Exception e)
          {
            return "";
          }
      }

    /** The program's release notes */
    public ReleaseNotesArchive getReleaseNotes()
      {
        ReleaseNotesArchive notes = new ReleaseNotesArchive();
        try (InputStream in = MessageBundle.class.getResourceAsStream("/com/lf/digester/resource/release_notes.properties"))
          {
            notes.load(in);
          }
        catch (Exception e)
          {
            log(Level.WARNING, "Release notes not available: " + e);
          }
        return notes;
      }

    // **********************************************************************
    // Configuration
    // **********************************************************************
    public DigesterConfig getConfig()
      {
        return config;
      }

    public void setConfig(DigesterConfig config)
      {
        this.config = config;
        license = null;
      }

    public ConfigStore getConfigStore()
      {
        return new ConfigStore(productInfo.getName() + " " + productInfo.getVersion(), productInfo.getName() + " [0-9.]+");
      }

    /** The program's password of the secure archive */
    public String getArchivePassword()
      {
        return productInfo.getProductId() + "-archive";
      }

    public UnitStore getUnitStore()
      {
        return unitStore;
      }

    public File getConfigDirectory()
      {
        return (config != null) ? config.getSettingsFile().getParentFile() : null;
      }

    public File getLogFile()
      {
        return new File(getConfigDirectory(), productInfo.getShortName() + ".log");
      }

    public String getJvmId()
      {
        return ManagementFactory.getRuntimeMXBean().getName();
      }

    /**
     * The units kept in the secure archive: "PGP", the key store.
     */
    public class UnitStore
      {
        /** Drops the units' entries from the archive, so that storing them writes only their current state */
        public void reset()
          {
            if (config != null) config.getArchive().keySet().removeIf(key -> key.toString().startsWith(DigesterConfig.UNIT_PGP + ":"));
          }

        public void storeUnit(String unit, SecureProperties target)
          {
            if (DigesterConfig.UNIT_PGP.equals(unit)) keyStore.storeUnit(unit, new Settings(target));
          }
      }

    /** The docking manager: the main window's desktop */
    public Docking getDockingManager()
      {
        return new Docking();
      }

    public class Docking
      {
        public Object getManager()
          {
            return (mainFrame != null) ? mainFrame.getWorkspace() : null;
          }
      }

    public Shutdown getShutdownHandler()
      {
        return new Shutdown();
      }

    /** Ends the program: saves the configuration, closes the windows and exits */
    public class Shutdown
      {
        /**
         * A restart is not possible from here and returns false; otherwise the program exits (with
         * force even if the configuration cannot be saved).
         */
        public boolean shutdown(boolean restart, boolean force)
          {
            if (restart) return false;
            boolean saved = (config == null) || config.save();
            if (!saved && !force) return false;
            for (java.awt.Window window : windows) window.dispose();
            System.exit(0);
            return true;
          }
      }

    /**
     * Prepares the parts that need the configuration: the PGP key store is read from the secure
     * archive and asks the licence before it signs, and the log is also written to the log file.
     */
    public void initialize()
      {
        if (config != null) keyStore.configureUnit(DigesterConfig.UNIT_PGP, new Settings(config.getArchive()));
        PGPKeyStore.setLicenseCheck(() -> getLicense().getStatus().equals("OK"));
        try
          {
            java.util.logging.FileHandler handler = new java.util.logging.FileHandler(getLogFile().getPath(), true);
            handler.setFormatter(new java.util.logging.SimpleFormatter());
            logger.addHandler(handler);
          }
        catch (Exception e)
          {
            log(Level.WARNING, "Log file " + getLogFile() + " cannot be written");
          }
      }

    /**
     * Copies the configuration of an earlier version (a directory ".&lt;short name&gt;-*" beside
     * the new one that holds a configuration file) into a new configuration directory that has
     * none yet.
     * @return the directory copied from, or null
     */
    public File migrateConfiguration(File newConfigDir)
      {
        String configFile = productInfo.getShortName() + ".conf";
        if (new File(newConfigDir, configFile).exists()) return null;
        File[] candidates = newConfigDir.getAbsoluteFile().getParentFile()
            .listFiles(dir -> dir.isDirectory() && dir.getName().startsWith("." + productInfo.getShortName() + "-")
                && new File(dir, configFile).isFile() && !dir.getAbsoluteFile().equals(newConfigDir.getAbsoluteFile()));
        if (candidates == null || candidates.length == 0) return null;
        java.util.Arrays.sort(candidates);
        File previous = candidates[candidates.length - 1];
        try
          {
            for (File file : previous.listFiles(File::isFile))
              {
                java.nio.file.Files.copy(file.toPath(), new File(newConfigDir, file.getName()).toPath());
              }
            return previous;
          }
        catch (Exception e)
          {
            log(Level.WARNING, "Configuration of " + previous + " not copied: " + e);
            return null;
          }
      }

    /** The licence server that hands out evaluation keys */
    public com.lf.commons.security.TrialHost getTrialHost()
      {
        return new com.lf.commons.security.TrialHost();
      }

    /** The arguments the program was started with (options and all arguments) */
    public void setArguments(Hashtable options, String[] args)
      {
        registry.put("Arguments", String.join(" ", args));
      }

    public UnitManager getUnitManager()
      {
        return new UnitManager();
      }

    /** The units of the program: those registered with the configuration */
    public class UnitManager
      {
        public DigesterConfig getRegistry()
          {
            return config;
          }
      }

    // **********************************************************************
    // Locale
    // **********************************************************************
    public UserLocale getLocale()
      {
        return locale;
      }

    public UserLocale getUserLocale()
      {
        return locale;
      }

    public UserLocale getLogLocale()
      {
        return locale;
      }

    /**
     * Sets the locale of the texts; throws if the program has no texts for it.
     */
    public void setLocale(UserLocale locale, Vector messages)
      {
        if (!LOCALES.contains(locale)) throw new IllegalArgumentException("Locale " + locale + " not available");
        this.locale = locale;
      }

    public Vector getAvailableLocales(boolean all)
      {
        return new Vector(LOCALES);
      }

    public Vector getLocales(boolean all)
      {
        return getAvailableLocales(all);
      }

    @Override
    public void configureUnit(String unitName, Settings settings)
      {
        UserLocale stored = (UserLocale) settings.read(unitName + ":locale", UserLocale.class);
        if (stored != null && LOCALES.contains(stored)) locale = stored;
      }

    @Override
    public void storeUnit(String unitName, Settings settings)
      {
        settings.setValue(unitName + ":locale", locale.toString());
      }

    @Override
    public void unitRegistered(SettingsManager manager, String unitName)
      {
      }

    @Override
    public void unitUnregistered(SettingsManager manager, String unitName)
      {
      }

    // **********************************************************************
    // Licence
    // **********************************************************************
    public License getLicense()
      {
        if (license == null) license = new License((config != null) ? config.getLicenseDir() : null);
        return license;
      }

    public File getLicenseFile()
      {
        File key = getLicense().getKey();
        return (key != null) ? key : config.getLicenseDir();
      }

    // **********************************************************************
    // Windows
    // **********************************************************************
    public MainFrame getMainFrame()
      {
        return mainFrame;
      }

    public void setMainFrame(MainFrame mainFrame)
      {
        this.mainFrame = mainFrame;
      }

    /** Keeps a dialog of the program: it gets the program's icon and is closed at the end */
    public void addDialog(JDialog dialog)
      {
        if (mainFrame != null) dialog.setIconImage(mainFrame.getIconImage());
        windows.add(dialog);
      }

    public void addFrame(JFrame frame)
      {
        windows.add(frame);
      }

    /** The scheduled parts of the program: the tasks and dialogs kept by id */
    public Object getScheduler()
      {
        return registry;
      }

    // **********************************************************************
    // Private
    // **********************************************************************
    /**
     * Collects the default texts from the text annotations on the constructors of owner: each
     * annotation holds an array of entries, each entry a key (or id) and a text.
     */
    private static synchronized Hashtable<String, String> getDefaults(Class owner)
      {
        Hashtable<String, String> texts = defaults.get(owner);
        if (texts == null)
          {
            texts = new Hashtable<>();
            for (Constructor constructor : owner.getDeclaredConstructors())
              {
                for (Annotation group : constructor.getAnnotations())
                  {
                    for (Method list : group.annotationType().getDeclaredMethods())
                      {
                        if (!list.getReturnType().isArray()) continue;
                        Object[] entries = (Object[]) invoke(list, group);
                        for (Object entry : entries)
                          {
                            // I18NValue names the key "bundle" and the text "key"
                            boolean swapped = element(entry, "bundle") != null;
                            String entryKey = swapped ? element(entry, "bundle") : element(entry, "key", "id");
                            String text = swapped ? element(entry, "key") : element(entry, "text", "defaultText", "value");
                            if (entryKey != null) texts.put(entryKey, text);
                          }
                      }
                  }
              }
            defaults.put(owner, texts);
          }
        return texts;
      }

    /** Returns the first non-empty of the named String elements of an annotation */
    private static String element(Object annotation, String... names)
      {
        for (String name : names)
          {
            try
              {
                Method method = ((Annotation) annotation).annotationType().getMethod(name);
                String value = (String) invoke(method, annotation);
                if (value != null && !value.isEmpty()) return value;
              }
            catch (NoSuchMethodException e)
              {
                // not an element of this annotation
              }
          }
        return null;
      }

    private static Object invoke(Method method, Object target)
      {
        try
          {
            return method.invoke(target);
          }
        catch (ReflectiveOperationException e)
          {
            throw new IllegalStateException(e);
          }
      }
  }

/*
 * Builds and holds the digester application's configuration on top of AbstractConfig. The main
 * constructor creates the license and download directories, loads the settings archive, registers
 * one options object per OPTIONS_ key and sets up the data cache. buildDefaults assembles a fresh
 * SecureProperties of default values for those option groups, and saveOptions merges it into the
 * store inherited from the superclass. getProperty and setProperty give string-keyed access to
 * selected options, filters and dialogs, while getFilter turns a FILTER_ key into an
 * ExtensionFilter read from that store. save writes the inherited configuration first and the
 * archive second, and registerFileFilters depends on the constructor having registered the
 * OPTIONS_FILE_TYPES group.
 */
package com.lf.digester.core;

import com.lf.commons.config.AbstractConfig;
import com.lf.commons.config.ConfigListener;
import com.lf.commons.config.ConfigProvider;
import com.lf.commons.core.Commons;
import com.lf.commons.gui.EvalDialog;
import com.lf.commons.gui.FileChooserStyle;
import com.lf.commons.gui.NetMonitorDialog;
import com.lf.commons.gui.PgpEncryption;
import com.lf.commons.gui.PgpKeyring;
import com.lf.commons.gui.options.DialogOptions;
import com.lf.commons.gui.options.DockingOptions;
import com.lf.commons.gui.options.DownloadOptions;
import com.lf.commons.gui.options.DragAndDropOptions;
import com.lf.commons.gui.options.EditorOptions;
import com.lf.commons.gui.options.EnergyOptions;
import com.lf.commons.gui.options.FileOptions;
import com.lf.commons.gui.options.FileSystemOptions;
import com.lf.commons.gui.options.FileType;
import com.lf.commons.gui.options.FileTypeOptions;
import com.lf.commons.gui.options.GuiOptions;
import com.lf.commons.gui.options.SupportOptions;
import com.lf.commons.gui.options.SuppressedOptions;
import com.lf.commons.gui.options.VfsOptions;
import com.lf.commons.i18n.I18nResource;
import com.lf.commons.i18n.I18nResources;
import com.lf.commons.image.ImageFormats;
import com.lf.commons.io.DataCache;
import com.lf.commons.io.ExtensionFilter;
import com.lf.commons.io.FileUtil;
import com.lf.commons.props.PropertiesUtil;
import com.lf.commons.props.SecureProperties;
import com.lf.commons.system.Environment;
import com.lf.commons.util.ConfigStore;
import com.lf.commons.util.OS;
import com.lf.commons.util.ValueMap;
import com.lf.digester.gui.options.LimitsOptions;
import com.lf.digester.ui.list.ChecksumListItem;

import java.beans.Beans;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

// **********************************************************************
// Class DigesterConfig
// **********************************************************************
/**
 * This class implements the configuration as a JavaBean.
 */
public class DigesterConfig extends AbstractConfig implements ConfigProvider
  {
    // **********************************************************************
    // Constants
    // **********************************************************************
    // * File filters and validators *
    public static final String FILTER_CONFIG_ARCHIVE_FILES = "FILTER_CONFIG_ARCHIVE_FILES";
    /**
     * Each filter key is used in four places: getFilter switches on it, buildDefaults stores a
     * FileType under it, registerFileFilters attaches a localized description to it, and
     * getFilters holds a slot for it. A new key needs all four, and getProperty additionally
     * handles some of the keys.
     */
    public static final String FILTER_LICENSE_PGP = "FilterLicensePGP";
    public static final String FILTER_IMAGE_BMP = "FilterImageBMP";
    public static final String FILTER_IMAGE_JPEG = "FilterImageJPEG";
    public static final String FILTER_IMAGE_WBMP = "FilterImageWBMP";
    public static final String FILTER_IMAGE_PNG = "FilterImagePNG";
    public static final String FILTER_IMAGE_GIF = "FilterImageGIF";
    public static final String FILTER_EDITOR_TEXT = "FILTER_EDITOR_TEXT"; // Editor
    public static final String FILTER_EDITOR_XML = "FILTER_EDITOR_XML";
    public static final String FILTER_EDITOR_PROPERTIES = "FILTER_EDITOR_PROPERTIES";
    public static final String FILTER_PGP_KEYRING = "FilterPGPKeyring";
    // * Suppressed messages *
    public static final String SUPPRESSED_EDT_HANG = "SUPPRESSED_EDT_HANG";
    /**
     * Every SUPPRESSED_ key receives the default true in buildDefaults. Only
     * SUPPRESSED_VFSTAB_CLOSE is also read and written by this class, through the
     * ShowDialogVFSTabClose property of getProperty and setProperty.
     */
    public static final String SUPPRESSED_APP_DIED = "SUPPRESSED_APP_DIED";
    public static final String SUPPRESSED_CHECKER_MAX_FILES = "SUPPRESSED_CHECKER_MAX_FILES";
    public static final String SUPPRESSED_CHECKER_MAX_LENGTH = "SUPPRESSED_CHECKER_MAX_LENGTH";
    public static final String SUPPRESSED_CHECKER_URL_DOWNLOAD = "SUPPRESSED_CHECKER_URL_DOWNLOAD";
    public static final String SUPPRESSED_GENERATOR_MAX_FILES = "SUPPRESSED_GENERATOR_MAX_FILES";
    public static final String SUPPRESSED_GENERATOR_MAX_LENGTH = "SUPPRESSED_GENERATOR_MAX_LENGTH";
    public static final String SUPPRESSED_CHECKER_MAX_URLS = "SUPPRESSED_CHECKER_MAX_URLS";
    public static final String SUPPRESSED_CHECKER_MAX_URLS_LENGTH = "SUPPRESSED_CHECKER_MAX_URLS_LENGTH";
    public static final String SUPPRESSED_ALGORITHMS = "SUPPRESSED_ALGORITHMS";
    public static final String SUPPRESSED_RESTART_JNLP = "SUPPRESSED_RESTART_JNLP";
    public static final String SUPPRESSED_GENERATOR_MAX_URLS = "SUPPRESSED_GENERATOR_MAX_URLS";
    public static final String SUPPRESSED_GENERATOR_MAX_URLS_LENGTH = "SUPPRESSED_GENERATOR_MAX_URLS_LENGTH";
    public static final String SUPPRESSED_SYNC_MAX_FILES = "SUPPRESSED_SYNC_MAX_FILES";
    public static final String SUPPRESSED_SYNC_MAX_LENGTH = "SUPPRESSED_SYNC_MAX_LENGTH";
    public static final String SUPPRESSED_SYNC_MAX_URLS = "SUPPRESSED_SYNC_MAX_URLS";
    public static final String SUPPRESSED_SYNC_MAX_URLS_LENGTH = "SUPPRESSED_SYNC_MAX_URLS_LENGTH";
    public static final String SUPPRESSED_SYNC_GENERATE_OPTIONS = "SUPPRESSED_SYNC_GENERATE_OPTIONS";
    public static final String SUPPRESSED_FIRST_TIME_DIALOG = "SUPPRESSED_FIRST_TIME_DIALOG";
    public static final String SUPPRESSED_URL_CHECK_DIALOG = "SUPPRESSED_URL_CHECK_DIALOG";
    public static final String SUPPRESSED_VFSTAB_CLOSE = "SUPPRESSED_VFSTAB_CLOSE";
    // * Drag & Drop *
    public static final String DND_FSWINDOW_DRAG = "DND_FSWINDOW_DRAG";
    /**
     * The three drag-and-drop keys all default to true in buildDefaults, where they are passed as
     * one map to DragAndDropOptions.register.
     */
    public static final String DND_SYNC_DROP = "DND_SYNC_DROP";
    public static final String DND_VFSWINDOW_DRAG = "DND_VFSWINDOW_DRAG";
    // * UI unit *
    public static final String UNIT_SETTINGS = "Settings";
    public static final String UNIT_MAIN_WINDOW = "MainWindow";
    public static final String UNIT_STATUS_DIALOG = "StatusDialog";
    public static final String UNIT_APPLICATION_TAB = "ApplicationTab";
    public static final String UNIT_OS_TAB = "OSTab";
    public static final String UNIT_JAVA_TAB = "JavaTab";
    public static final String UNIT_FONT_TAB = "FontTab";
    public static final String UNIT_ENCODING_TAB = "EncodingTab";
    public static final String UNIT_UI_TAB = "UITab";
    public static final String UNIT_FACTORY_TAB = "FactoryTab";
    public static final String UNIT_THREAD_TAB = "ThreadTab";
    public static final String UNIT_PLAF_TAB = "PLAFTab";
    public static final String UNIT_CRON_TAB = "CronTab";
    public static final String UNIT_CAPTURE_DIALOG = "CaptureDialog";
    public static final String UNIT_HELP_DIALOG = "HelpDialog";
    public static final String UNIT_OPTIONS_DIALOG = "OptionsDialog";
    public static final String UNIT_GENERATE_WIZARD = "GenerateWizard";
    public static final String UNIT_RELEASE_NOTES = "ReleaseNotes";
    public static final String UNIT_REGISTER_DIALOG = "RegisterDialog";
    public static final String UNIT_FILE_DIALOG_CHECK = "FileDialogCheck";
    public static final String UNIT_FILE_DIALOG_XML = "FileDialogXML";
    public static final String UNIT_VFS_DIALOG_XML = "VFSDialogXML";
    public static final String UNIT_FILE_DIALOG_SHOT = "FileDialogShot";
    public static final String UNIT_STATUS_BAR = "StatusBar";
    public static final String UNIT_CHECK_OPTIONS = "CheckOptions";
    public static final String UNIT_GENERATE_OPTIONS = "GenerateOptions";
    public static final String UNIT_OUTPUT = "Output";
    public static final String UNIT_LOG_FILE_TAB = "LogFileTab";
    public static final String UNIT_TASKS = "Tasks";
    public static final String UNIT_SEARCH_OPTIONS = "SearchOptions";
    public static final String UNIT_FILE_SEARCH_OPTIONS = "FileSearchOptions";
    public static final String UNIT_FIND = "Find";
    public static final String UNIT_FIND_RESULTS = "FindResults";
    public static final String UNIT_FILE_SYSTEM = "FileSystem";
    public static final String UNIT_RESULTS = "Results";
    public static final String UNIT_GENERATE_RESULTS = "GenerateResults";
    public static final String UNIT_VFS = "VFS";
    public static final String UNIT_SYNC = "Sync";
    public static final String UNIT_MAX_MEMORY = "MaxMemory";
    public static final String UNIT_CHECKER_MAX_FILES = "CheckerMaxFiles";
    public static final String UNIT_CHECKER_MAX_LENGTH = "CheckerMaxLength";
    public static final String UNIT_CHECKER_DOWNLOAD_URLS = "CheckerDownloadURLs";
    public static final String UNIT_GENERATOR_ASK_MAX_FILES = "GeneratorAskMaxFiles";
    public static final String UNIT_GENERATOR_ASK_MAX_LENGTH = "GeneratorAskMaxLength";
    public static final String UNIT_GENERATE_DELETE = "GenerateDelete";
    public static final String UNIT_RESET_WINDOWS = "ResetWindows";
    public static final String UNIT_RESTART_RETRY = "RestartRetry";
    public static final String UNIT_SAVE_CONFIG = "SaveConfig";
    public static final String UNIT_DELETE_RETRY = "DeleteRetry";
    public static final String UNIT_UNINSTALL = "Uninstall";
    public static final String UNIT_RESTART_INSTALLER = "RestartInstaller";
    public static final String UNIT_RESTART_JNLP = "RestartJNLP";
    public static final String UNIT_WINDOW_CONFIGURATOR = "WindowConfigurator";
    public static final String UNIT_CHECK_TASK = "CheckTask";
    public static final String UNIT_GENERATE_TASK = "GenerateTask";
    public static final String UNIT_WRITE_XML_TASK = "WriteXMLTask";
    public static final String UNIT_FILE_DIALOG_EXPORT = "FileDialogExport";
    public static final String UNIT_EXPORT_ERROR = "ExportError";
    public static final String UNIT_OUT_OF_MEMORY = "OutOfMemory";
    public static final String UNIT_PDF_RETRY = "PDFRetry";
    public static final String UNIT_EVALUATION_EXCEEDED = "EvaluationExceeded";
    public static final String UNIT_CHECK_CLI_ARGS = "CheckCLIArgs";
    public static final String UNIT_GENERATE_CLI_ARGS = "GenerateCLIArgs";
    public static final String UNIT_CHECK_ANT = "CheckAnt";
    public static final String UNIT_GENERATE_ANT = "GenerateAnt";
    /**
     * OPTIONS_ names are the group keys given to registerOptions in the constructor and the first
     * argument of every static options helper in this class. getProperty, buildDefaults and
     * writeFileTypes must use the same key as the constructor for a group, or they address a
     * different entry.
     */
    public static final String OPTIONS_FILES = "OptionsFiles";
    public static final String OPTIONS_FILE_TYPES = "OptionsFileTypes";
    public static final String OPTIONS_DOWNLOAD = "OptionsDownload";
    public static final String OPTIONS_GUI = "OptionsGUI";
    public static final String OPTIONS_LIMITS = "OptionsLimits";
    public static final String OPTIONS_DOCKING = "OptionsDocking";
    public static final String OPTIONS_FILE_SYSTEM = "OptionsFileSystem";
    public static final String OPTIONS_VFS = "OptionsVFS";
    public static final String OPTIONS_EDITOR = "OptionsEditor";
    public static final String UNIT_EDT_HANG = "EDTHang";
    public static final String UNIT_APP_DIED = "AppDied";
    public static final String OPTIONS_DIALOGS = "OptionsDialogs";
    public static final String OPTIONS_SUPPRESSED = "OptionsSuppressed";
    public static final String UNIT_CHECKER_MAX_URLS = "CheckerMaxURLs";
    public static final String UNIT_CHECKER_MAX_URLS_LENGTH = "CheckerMaxURLsLength";
    public static final String UNIT_FILE_DIALOG_CHECKER_DOWNLOADS = "FileDialogCheckerDownloads";
    public static final String UNIT_COMPARE_DIALOG = "CompareDialog";
    public static final String UNIT_ALGORITHM_DIALOG = "AlgorithmDialog";
    public static final String UNIT_FILE_DIALOG_ADD_SOURCE = "FileDialogAddSource";
    public static final String UNIT_VFS_DIALOG_ADD_SOURCE = "VFSDialogAddSource";
    public static final String UNIT_INPUT_DIALOG_SYNC_TARGET_RENAME = "InputDialogSyncTargetRename";
    public static final String UNIT_INPUT_DIALOG_SYNC_TARGET_ADD = "InputDialogSyncTargetAdd";
    public static final String UNIT_CHOICE_DIALOG_SYNC_TARGET_DELETE = "ChoiceDialogSyncTargetDelete";
    public static final String UNIT_SYNC_CLI_ARGS = "SyncCLIArgs";
    public static final String UNIT_SYNC_ANT = "SyncAnt";
    public static final String OPTIONS_DRAG_AND_DROP = "OptionsDragAndDrop";
    public static final String UNIT_SYNCHRONIZE_TASK = "SynchronizeTask";
    public static final String UNIT_SYNC_TASK_DIALOG_MESSAGES = "SyncTaskDialogMessages";
    public static final String UNIT_CHECK_TASK_DIALOG = "CheckTaskDialog";
    public static final String UNIT_GENERATE_TASK_DIALOG = "GenerateTaskDialog";
    public static final String UNIT_TRANSFER_RESULTS = "TransferResults";
    public static final String UNIT_SYNC_PRESELECT_DIALOG = "SyncPreselectDialog";
    public static final String UNIT_FILE_EDITOR = "FileEditor";
    public static final String UNIT_GENERATOR_MAX_URLS = "GeneratorMaxURLs";
    public static final String UNIT_GENERATOR_MAX_URLS_LENGTH = "GeneratorMaxURLsLength";
    public static final String UNIT_SYNC_ASK_MAX_FILES = "SyncAskMaxFiles";
    public static final String UNIT_SYNC_ASK_MAX_LENGTH = "SyncAskMaxLength";
    public static final String UNIT_SYNC_MAX_URLS = "SyncMaxURLs";
    public static final String UNIT_SYNC_MAX_URLS_LENGTH = "SyncMaxURLsLength";
    public static final String UNIT_CHOICE_DIALOG_SYNC_GENERATE_OPTIONS = "ChoiceDialogSyncGenerateOptions";
    public static final String UNIT_TRANSFER_CUSTOM = "TransferCustom";
    public static final String UNIT_FIRST_TIME_DIALOG = "FirstTimeDialog";
    public static final String UNIT_SYNC_WIZARD = "SyncWizard";
    public static final String UNIT_SAVE_DIGESTS_TASK_DIALOG = "SaveDigestsTaskDialog";
    public static final String UNIT_ASK_RESTART_TASK_DIALOG = "AskRestartTaskDialog";
    public static final String UNIT_DOWNLOAD_MANUAL_CHECK_TASK_DIALOG = "DownloadManualCheckTaskDialog";
    public static final String UNIT_DOWNLOAD_MANUAL_TASK_DIALOG = "DownloadManualTaskDialog";
    public static final String UNIT_VFS_FIND_RESULTS = "VFSFindResults";
    public static final String UNIT_PGP = "PGP";
    public static final String UNIT_SUPPORT_DATA_CHOOSER = "SupportDataChooser";
    public static final String UNIT_GENERATE_URL_EDIT_DIALOG = "GenerateURLEditDialog";
    public static final String UNIT_URL_CHECK_DIALOG = "URLCheckDialog";
    public static final String OPTIONS_SUPPORT = "OptionsSupport";
    public static final String OPTIONS_ENERGY = "OptionsEnergy";
    public static final String UNIT_NETWORK_CONNECTIONS = "NetworkConnections";
    public static final String UNIT_NET_MONITOR = "NetMonitor";
    public static final String UNIT_JWS_UPDATE_DIALOG = "JWSUpdateDialog";
    public static final String UNIT_FILE_DIALOG_DEOBFUSCATE_LOG = "FileDialogDeobfuscateLog";
    public static final String UNIT_FILE_DIALOG_DEOBFUSCATE_MAP = "FileDialogDeobfuscateMap";
    public static final String UNIT_FILE_DEOBFUSCATE_PREVIEW_DIALOG = "FileDeobfuscatePreviewDialog";
    public static final String UNIT_DELETE_CONNECTIONS = "DeleteConnections";
    // **********************************************************************
    // Attributes
    // **********************************************************************
    protected File licenseDir;

    /**
     * Created as a download subdirectory of the inherited base directory by the main constructor,
     * which throws when the directory cannot be ensured. The constructor also hands it to the
     * DownloadOptions group as its directory.
     */
    protected File downloadDir;

    /**
     * Default file-type map built by buildDefaults and replaced on each of its calls; it is null
     * until then. writeFileTypes merges it into the store, and finalize clears it only when it was
     * set.
     */
    protected ValueMap fileTypeOptions = null;

    /**
     * Path of the file named by encrArchive inside the config directory. The constructor only
     * builds this path and getArchiveFile exposes it; loading and storing the archive go through
     * settingsFile.
     */
    protected File archiveFile;

    /**
     * Path of the file named by decrArchive inside the config directory. The constructor loads the
     * archive from it and save writes the archive back to it.
     */
    protected File settingsFile;

    /**
     * Password-protected properties loaded from settingsFile. When that file does not exist, the
     * empty instance created before load is kept. save stores it under UNIT_PGP and then writes it
     * to settingsFile.
     */
    protected SecureProperties archive;

    // **********************************************************************
    // Constructors
    // **********************************************************************
    @I18nResources(value =
      {
        @I18nResource(key = "CONFIG_ARCHIVE_SUFFIX", text = "Configuration Archive"),
        @I18nResource(key = "EDITOR_TEXT_SUFFIX", text = "Plain Text"),
        @I18nResource(key = "EDITOR_XML_SUFFIX", text = "eXtensible Markup Language"),
        @I18nResource(key = "EDITOR_PROPERTIES_SUFFIX", text = "Java Properties")
      })
    public DigesterConfig()
      {
        // The no-argument constructor exists for design tools. Outside design time it throws
        // InstantiationException, and sneakyThrow passes that checked exception on although the
        // constructor declares no throws clause.
        super();
        try
          {
            // Beans.isDesignTime is true only after design time has been switched on through
            // Beans.setDesignTime, so ordinary runtime code always reaches the throw.
            if (!Beans.isDesignTime())
              throw new InstantiationException("Do not use this constructor!");
          }
        catch (Throwable t)
          {
            // The checked exception is passed on unchanged
            throw DigesterConfig.<RuntimeException>sneakyThrow(t);
          }
      }

    /**
     * optionsDir and optionsFileName go to AbstractConfig, which supplies baseDir, configDir and
     * the store used below. encrArchive and decrArchive are file names resolved inside configDir.
     * Throws IllegalArgumentException when a directory cannot be ensured or when an existing
     * settings file fails to load.
     */
    public DigesterConfig(final File optionsDir, final String optionsFileName, final String encrArchive, final String decrArchive)
      {
        super(optionsDir, optionsFileName);

        final MessageBundle mb = MessageBundle.getInstance();
        // The path is built by string concatenation with File.separator, so a base directory
        // "base" gives "base/license" on a system whose separator is a slash.
        this.licenseDir = new File(super.baseDir + File.separator + "license"); // path to this directory
        if (!FileUtil.ensureDirectory(this.licenseDir))
          throw new IllegalArgumentException("Directory " + this.licenseDir + " cannot be accessed");

        this.downloadDir = new File(super.baseDir + File.separator + "download"); // path to this directory
        if (!FileUtil.ensureDirectory(this.downloadDir))
          throw new IllegalArgumentException("Directory " + this.downloadDir + " cannot be accessed");

        // Only the path is built here; nothing is read from this file in the constructor.
        this.archiveFile = new File(super.configDir.toString() + File.separator + encrArchive);
        try
          {
            this.settingsFile = new File(super.configDir.toString() + File.separator + decrArchive);
            // The user password and the archive password are both set on the archive before load,
            // so that load can use them when reading the settings file.
            final String userPassword = mb.getConfigStore().getUserPassword();
            this.archive = new SecureProperties();
            this.archive.setPasswords(mb.getArchivePassword(), userPassword);
            this.archive.load(this.settingsFile); // Read settings from the file
          }
        catch (IOException e)
          {
            // Start with empty archive, but fail if file exists and cannot be read/decrypted
            if (this.settingsFile.exists())
              {
                // Reaching this point means the file exists but load threw. Construction stops
                // here rather than going on with an empty archive, which the next save would write
                // over the existing file.
                final String message = "File " + this.settingsFile.toString() + " cannot be accessed";
                throw new IllegalArgumentException(message);
              }
          }

        // Each group is stored under its OPTIONS_ key. registerFileFilters looks up
        // OPTIONS_FILE_TYPES by the same key and casts the result to FileTypeOptions, so that cast
        // depends on this registration.
        super.registerOptions(OPTIONS_FILES, new FileOptions());
        super.registerOptions(OPTIONS_FILE_TYPES, new FileTypeOptions());
        // DownloadOptions is the one group configured before it is registered: it is pointed at
        // the download directory created above.
        final DownloadOptions downloadOptions = new DownloadOptions();
        downloadOptions.setDirectory(this.downloadDir);
        super.registerOptions(OPTIONS_DOWNLOAD, downloadOptions);
        super.registerOptions(OPTIONS_LIMITS, new LimitsOptions());
        super.registerOptions(OPTIONS_DOCKING, new DockingOptions());
        super.registerOptions(OPTIONS_FILE_SYSTEM, new FileSystemOptions());
        super.registerOptions(OPTIONS_VFS, new VfsOptions());
        super.registerOptions(OPTIONS_DIALOGS, new DialogOptions());
        super.registerOptions(OPTIONS_SUPPRESSED, new SuppressedOptions());
        super.registerOptions(OPTIONS_DRAG_AND_DROP, new DragAndDropOptions());
        super.registerOptions(OPTIONS_GUI, new GuiOptions());
        super.registerOptions(OPTIONS_EDITOR, new EditorOptions());
        super.registerOptions(OPTIONS_SUPPORT, new SupportOptions());
        super.registerOptions(OPTIONS_ENERGY, new EnergyOptions());

        // Replace a legacy PGP header version with the current one
        String headerVersion = FileOptions.getHeaderVersion(OPTIONS_FILES, getStore(), "");
        // The stored header version defaults to an empty string when absent. Only a value that
        // matches the legacy version is replaced by the current version and written back, so any
        // other stored value stays as it is.
        if (ConfigStore.matches(mb.getConfigStore().getLegacyHeaderVersion(), headerVersion))
          {
            headerVersion = mb.getConfigStore().getHeaderVersion();
            FileOptions.setHeaderVersion(OPTIONS_FILES, getStore(), headerVersion);
          }

        // cachingDisabled is the negation of the caching option, so the cache below is enabled
        // exactly when URL local data caching is on. The default is true, for example when the
        // option has never been stored.
        final boolean cachingDisabled = !FileOptions.isUrlLocalDataCaching(OPTIONS_FILES, getStore(), true);

        // The cache directory comes from the superclass and is set before the enabled flag, so the
        // cache has its location by the time it is switched on.
        DataCache.getInstance().setDirectory(super.getCacheDir());
        DataCache.getInstance().setEnabled(!cachingDisabled);
      }

    /**
     * Runs when the garbage collector finalizes this object. The superclass is finalized first,
     * and then the default file-type map is cleared if buildDefaults ever created one.
     */
    @Override
    protected void finalize()
      {
        super.finalize();
        if (this.fileTypeOptions != null)
          this.fileTypeOptions.clear();
      }

    /**
     * Attaches a localized description to each of the eleven filter keys in the registered
     * FileTypeOptions. It must run after the constructor, because the OPTIONS_FILE_TYPES group it
     * casts is registered there. The archive and editor texts come from this class's own
     * I18nResource keys; the others come from PgpEncryption, ImageFormats and PgpKeyring.
     */
    public void registerFileFilters()
      {
        final FileTypeOptions fileTypeOptions = (FileTypeOptions) super.getRegisteredOptions(DigesterConfig.OPTIONS_FILE_TYPES);

        fileTypeOptions.setDescription(DigesterConfig.FILTER_CONFIG_ARCHIVE_FILES, MessageBundle.getString(getClass(), "CONFIG_ARCHIVE_SUFFIX"));

        fileTypeOptions.setDescription(DigesterConfig.FILTER_LICENSE_PGP, Commons.getText(PgpEncryption.class, "ENCRYPTED_SUFFIX"));

        fileTypeOptions.setDescription(DigesterConfig.FILTER_IMAGE_BMP, Commons.getText(ImageFormats.class, "IMAGE_BMP"));
        fileTypeOptions.setDescription(DigesterConfig.FILTER_IMAGE_JPEG, Commons.getText(ImageFormats.class, "IMAGE_JPEG"));
        fileTypeOptions.setDescription(DigesterConfig.FILTER_IMAGE_WBMP, Commons.getText(ImageFormats.class, "IMAGE_WBMP"));
        fileTypeOptions.setDescription(DigesterConfig.FILTER_IMAGE_PNG, Commons.getText(ImageFormats.class, "IMAGE_PNG"));
        fileTypeOptions.setDescription(DigesterConfig.FILTER_IMAGE_GIF, Commons.getText(ImageFormats.class, "IMAGE_GIF"));
        fileTypeOptions.setDescription(DigesterConfig.FILTER_PGP_KEYRING, Commons.getText(PgpKeyring.class, "KEYRING_SUFFIX"));

        fileTypeOptions.setDescription(DigesterConfig.FILTER_EDITOR_TEXT, MessageBundle.getString(getClass(), "EDITOR_TEXT_SUFFIX"));
        fileTypeOptions.setDescription(DigesterConfig.FILTER_EDITOR_XML, MessageBundle.getString(getClass(), "EDITOR_XML_SUFFIX"));
        fileTypeOptions.setDescription(DigesterConfig.FILTER_EDITOR_PROPERTIES, MessageBundle.getString(getClass(), "EDITOR_PROPERTIES_SUFFIX"));
      }

    /**
     * Registers listener under key through addConfigListener; no option value is written.
     * resetOption with the same key removes what is registered for it.
     */
    public void setOption(final String key, final ConfigListener listener)
      {
        super.addConfigListener(key, listener);
      }
    
    /**
     * Registers listener through the keyless addConfigListener overload.
     */
    public void setListener(ConfigListener listener)
      {
        super.addConfigListener(listener);
      }

    public void resetOption(final String key)
      {
        super.removeConfigListener(key);
      }

    // **********************************************************************
    // Public Methods
    // **********************************************************************
    public Object getProperty(final String name, Object classObject)
      {
        // classObject is both the default and the result. Each case overwrites it with the
        // looked-up value; the filter and dialog cases do so only when the lookup is not null, and
        // an unknown name returns it unchanged. For example, getProperty("Foo", 5) returns 5,
        // while getProperty(FILTER_IMAGE_PNG, x) returns the PNG filter if getFilter yields one
        // and x otherwise.
        Object result = null;
        switch (name)
          {
            // Reads the same stored header version that the constructor may have upgraded from the
            // legacy value.
            case "PGPHeaderVersion":
              result = FileOptions.getHeaderVersion(OPTIONS_FILES, getStore(), "");
              if (result != null)
                classObject = result;
              break;
            case FILTER_LICENSE_PGP:
              result = getFilter(DigesterConfig.FILTER_LICENSE_PGP);
              if (result != null)
                classObject = result;
              break;
            case FILTER_IMAGE_BMP:
              result = getFilter(DigesterConfig.FILTER_IMAGE_BMP);
              if (result != null)
                classObject = result;
              break;
            case FILTER_IMAGE_JPEG:
              result = getFilter(DigesterConfig.FILTER_IMAGE_JPEG);
              if (result != null)
                classObject = result;
              break;
            case FILTER_IMAGE_WBMP:
              result = getFilter(DigesterConfig.FILTER_IMAGE_WBMP);
              if (result != null)
                classObject = result;
              break;
            case FILTER_IMAGE_PNG:
              result = getFilter(DigesterConfig.FILTER_IMAGE_PNG);
              if (result != null)
                classObject = result;
              break;
            case FILTER_IMAGE_GIF:
              result = getFilter(DigesterConfig.FILTER_IMAGE_GIF);
              if (result != null)
                classObject = result;
              break;
            case "FileSystemUnitMode":
              // This case and the other option cases without a null check always overwrite
              // classObject with the stored value or the fixed default passed here, so the
              // caller's argument is never used as a fallback for them.
              classObject = FileSystemOptions.getUnitMode(DigesterConfig.OPTIONS_FILE_SYSTEM, getStore(), FileSystemOptions.DEFAULT_UNIT_MODE);
              break;
            case "FileSystemUnitDir":
              classObject = FileSystemOptions.getUnitDir(DigesterConfig.OPTIONS_FILE_SYSTEM, getStore(), "");
              break;
            case "VFSUnitMode":
              classObject = VfsOptions.getUnitMode(DigesterConfig.OPTIONS_VFS, getStore(), VfsOptions.DEFAULT_UNIT_MODE);
              break;
            case "FileChooserStyle":
              classObject = DialogOptions.getFileChooserStyle(DigesterConfig.OPTIONS_DIALOGS, getStore(), DialogOptions.DEFAULT_FILE_CHOOSER_STYLE);
              break;
            case "TaskDialogTimeout":
              // The fallback of 2000 is the same task dialog timeout that buildDefaults registers
              // for the dialogs group.
              classObject = DialogOptions.getTaskDialogTimeout(DigesterConfig.OPTIONS_DIALOGS, getStore(), 2000);
              break;
            case "URLLocalData":
              classObject = FileOptions.isUrlLocalData(DigesterConfig.OPTIONS_FILES, getStore(), false);
              break;
            case "URLLocalDataCaching":
              // The fallback of true matches the constructor, which enables the DataCache when
              // this option is true or has never been stored.
              classObject = FileOptions.isUrlLocalDataCaching(DigesterConfig.OPTIONS_FILES, getStore(), true);
              break;
            case FILTER_PGP_KEYRING:
              result = getFilter(DigesterConfig.FILTER_PGP_KEYRING);
              if (result != null)
                classObject = result;
              break;
            case "EvaluateDialog":
              // If getOrCreateWindow returns null, the caller's value is returned instead of the
              // dialog.
              final EvalDialog evalDialog = (EvalDialog) DialogManager.getInstance().getOrCreateWindow(DialogManager.EVAL_DIALOG_ID);
              if (evalDialog != null)
                classObject = evalDialog;
              break;
            case "DockingManager":
              classObject = MessageBundle.getInstance().getDockingManager().getManager();
              break;
            case "NetMonitor":
              final NetMonitorDialog netMonitor = (NetMonitorDialog) DialogManager.getInstance().getOrCreateWindow(DialogManager.NET_MONITOR_ID);
              if (netMonitor != null)
                classObject = netMonitor;
              break;
            case "ShowDialogVFSTabClose":
              // For this property the caller's value is the fallback for the suppressed-message
              // flag. A Boolean is passed to isEnabled as it is, while null or any other type
              // throws inside the cast, is caught, and leaves the fallback at true.
              boolean b = true;
              try
                {
                  b = ((Boolean) classObject).booleanValue();
                }
              catch (Exception e)
                {
                  // keep the default
                }
              classObject = SuppressedOptions.isEnabled(DigesterConfig.OPTIONS_SUPPRESSED, getStore(), DigesterConfig.SUPPRESSED_VFSTAB_CLOSE, b);
              break;
            case "GUIUnitScrollRestore":
              classObject = GuiOptions.isScrollRestore(DigesterConfig.OPTIONS_GUI, getStore(), true);
              break;
          }
        return classObject;
      }

    /**
     * Shows the list item of a file anew once a task on it has ended.
     */
    public void refreshItem(final ChecksumListItem item)
      {
        item.refresh();
      }

    /**
     * Writes back the two boolean properties that getProperty also reads from the store; values
     * that are not Booleans are ignored. Any other name registers the value as a unit.
     */
    public void setProperty(final String name, final Object value)
      {
        // Names are compared with equals on name, so a null name throws NullPointerException
        // before any branch is taken.
        if (name.equals("ShowDialogVFSTabClose"))
          {
            try
              {
                SuppressedOptions.setEnabled(DigesterConfig.OPTIONS_SUPPRESSED, getStore(), DigesterConfig.SUPPRESSED_VFSTAB_CLOSE, ((Boolean) value).booleanValue());
              }
            catch (Exception e)
              {
                // ignore values that are not booleans
              }
          }
        else if (name.equals("GUIUnitScrollRestore"))
          {
            try
              {
                GuiOptions.setScrollRestore(DigesterConfig.OPTIONS_GUI, getStore(), ((Boolean) value).booleanValue());
              }
            catch (Exception e)
              {
                // ignore values that are not booleans
              }
          }
        else
          register(name, value);
      }

    /**
     * Returns this object itself, not a copy, so changes made through it affect this
     * configuration.
     */
    public AbstractConfig getOptions()
      {
        return this;
      }

    public File getLicenseDir()
      {
        return this.licenseDir;
      }

    public File getDownloadDir()
      {
        return this.downloadDir;
      }

    /**
     * Only the path is returned; the archive content is reached through getArchive.
     */
    public File getArchiveFile()
      {
        return this.archiveFile;
      }

    public File getSettingsFile()
      {
        return this.settingsFile;
      }

    /**
     * Returns the live archive instance, so changes callers make to it are written by the next
     * save.
     */
    public SecureProperties getArchive()
      {
        return this.archive;
      }

    /**
     * The inherited store is saved first and its result kept. When the environment is not
     * writable, the archive step is skipped and that result is returned. Otherwise the archive is
     * stored as unit UNIT_PGP and written to settingsFile, and any exception in this part is
     * printed and turns the result false, even when super.save succeeded.
     */
    @Override
    public boolean save()
      {
        boolean result = super.save();
        if (!Environment.isWritable())
          return result; // don't save binary configuration

        try
          {
            final MessageBundle mb = MessageBundle.getInstance();
            // The unit store is reset on every save before the archive is stored into it.
            mb.getUnitStore().reset();
            mb.getUnitStore().storeUnit(DigesterConfig.UNIT_PGP, this.archive);

            final String comment = Commons.getText(AbstractConfig.class, "CONFIG_COMMENT");
            this.archive.setComment(comment);
            // The comment, compression, encoding and compatibility settings are applied on every
            // save, right before store, so each written file uses the same format.
            this.archive.setCompression("UNCOMPRESSED");
            this.archive.setEncoding("ISO-8859-1");
            this.archive.setCompatible(true);
            this.archive.store(this.settingsFile);
          }
        catch (final Exception e)
          {
            e.printStackTrace();
            result = false;
          }
        return result;
      }

    /**
     * Builds a fresh set of defaults through buildDefaults and merges it with the inherited store.
     * Because buildDefaults runs on each call, the fileTypeOptions field is also rebuilt each
     * time.
     */
    protected void saveOptions()
      {
        PropertiesUtil.merge(buildDefaults(), super.store);
      }

    /**
     * Builds and returns a new SecureProperties with defaults for all fourteen groups the
     * constructor registers. As a side effect it replaces the fileTypeOptions field, which
     * writeFileTypes later merges into the store.
     */
    public SecureProperties buildDefaults()
      {
        final SecureProperties backupOptions = new SecureProperties();

        // The default header version is the current one from the config store, the same value the
        // constructor writes when it finds the legacy version.
        FileOptions.register(OPTIONS_FILES, backupOptions, MessageBundle.getInstance().getConfigStore().getHeaderVersion(), false, true);

        // A new map replaces the field on each call; the previous map object is dropped rather
        // than cleared.
        this.fileTypeOptions = new ValueMap(0);
        this.fileTypeOptions.put(FILTER_CONFIG_ARCHIVE_FILES, FileType.createConfigArchive(FILTER_CONFIG_ARCHIVE_FILES, 0, false, false));
        this.fileTypeOptions.put(FILTER_LICENSE_PGP, FileType.createPgpLicense(FILTER_LICENSE_PGP, 0, false, false));
        // Entries differ in their trailing arguments: the config archive, PGP license and keyring
        // pass 0, false, false, while the image and editor types pass 3, true, true.
        this.fileTypeOptions.put(FILTER_IMAGE_BMP, FileType.createBmp(FILTER_IMAGE_BMP, 3, true, true));
        this.fileTypeOptions.put(FILTER_IMAGE_JPEG, FileType.createJpeg(FILTER_IMAGE_JPEG, 3, true, true));
        this.fileTypeOptions.put(FILTER_IMAGE_WBMP, FileType.createWbmp(FILTER_IMAGE_WBMP, 3, true, true));
        this.fileTypeOptions.put(FILTER_IMAGE_PNG, FileType.createPng(FILTER_IMAGE_PNG, 3, true, true));
        this.fileTypeOptions.put(FILTER_IMAGE_GIF, FileType.createGif(FILTER_IMAGE_GIF, 3, true, true));
        this.fileTypeOptions.put(FILTER_PGP_KEYRING, FileType.createPgpKeyring(FILTER_PGP_KEYRING, 0, false, false));
        // Editor types list several extensions in one space-separated string, followed by a MIME
        // type. For example, the text filter covers txt, log, asc and sig files as text/plain.
        this.fileTypeOptions.put(FILTER_EDITOR_TEXT, new FileType(FILTER_EDITOR_TEXT, "txt log asc sig", 1, "text/plain", 3, true, true));
        this.fileTypeOptions.put(FILTER_EDITOR_XML, new FileType(FILTER_EDITOR_XML, "xml", 1, "text/xml", 3, true, true));
        this.fileTypeOptions.put(FILTER_EDITOR_PROPERTIES, new FileType(FILTER_EDITOR_PROPERTIES, "conf properties", 1, "text/properties", 3, true, true));

        FileTypeOptions.register(DigesterConfig.OPTIONS_FILE_TYPES, backupOptions, true, this.fileTypeOptions);

        DownloadOptions.register(DigesterConfig.OPTIONS_DOWNLOAD, backupOptions, DownloadOptions.DEFAULT_MODE, "");

        // The limits group is given the default 1000 and the size text "1G".
        LimitsOptions.register(DigesterConfig.OPTIONS_LIMITS, backupOptions, 1000, "1G");

        DockingOptions.register(DigesterConfig.OPTIONS_DOCKING, backupOptions, false, DockingOptions.DEFAULT_MODE, true, true, true);

        FileSystemOptions.register(DigesterConfig.OPTIONS_FILE_SYSTEM, backupOptions, FileSystemOptions.DEFAULT_UNIT_MODE, "");

        VfsOptions.register(DigesterConfig.OPTIONS_VFS, backupOptions, VfsOptions.DEFAULT_UNIT_MODE, true, 5);

        EditorOptions.register(DigesterConfig.OPTIONS_EDITOR, backupOptions, EditorOptions.DEFAULT_THEME, EditorOptions.DEFAULT_FONT);

        // The native file chooser becomes the default only on macOS and only when the system
        // property apple.laf.useNativeFileChooser is "true", in any letter case. A missing
        // property, any other value or another operating system gives SWING. The 2000 matches the
        // fallback getProperty uses for TaskDialogTimeout.
        DialogOptions.register(DigesterConfig.OPTIONS_DIALOGS, backupOptions,
                            (OS.isMac() && System.getProperty("apple.laf.useNativeFileChooser") != null && Boolean.parseBoolean(System.getProperty("apple.laf.useNativeFileChooser")))
                                    ? FileChooserStyle.NATIVE : FileChooserStyle.SWING, 2000);

        // Suppressed messages
        final ValueMap suppressed = new ValueMap(4);
        // Every suppressed-message flag starts as true. The map is cleared as soon as register
        // returns, so it is not reused afterwards.
        suppressed.put(SUPPRESSED_EDT_HANG, true);
        suppressed.put(SUPPRESSED_APP_DIED, true);
        suppressed.put(SUPPRESSED_CHECKER_MAX_FILES, true);
        suppressed.put(SUPPRESSED_CHECKER_MAX_LENGTH, true);
        suppressed.put(SUPPRESSED_CHECKER_URL_DOWNLOAD, true);
        suppressed.put(SUPPRESSED_CHECKER_MAX_URLS, true);
        suppressed.put(SUPPRESSED_CHECKER_MAX_URLS_LENGTH, true);
        suppressed.put(SUPPRESSED_GENERATOR_MAX_FILES, true);
        suppressed.put(SUPPRESSED_GENERATOR_MAX_LENGTH, true);
        suppressed.put(SUPPRESSED_GENERATOR_MAX_URLS, true);
        suppressed.put(SUPPRESSED_GENERATOR_MAX_URLS_LENGTH, true);
        suppressed.put(SUPPRESSED_SYNC_MAX_FILES, true);
        suppressed.put(SUPPRESSED_SYNC_MAX_LENGTH, true);
        suppressed.put(SUPPRESSED_SYNC_MAX_URLS, true);
        suppressed.put(SUPPRESSED_SYNC_MAX_URLS_LENGTH, true);
        suppressed.put(SUPPRESSED_SYNC_GENERATE_OPTIONS, true);
        suppressed.put(SUPPRESSED_ALGORITHMS, true);
        suppressed.put(SUPPRESSED_RESTART_JNLP, true);
        suppressed.put(SUPPRESSED_FIRST_TIME_DIALOG, true);
        suppressed.put(SUPPRESSED_URL_CHECK_DIALOG, true);
        suppressed.put(SUPPRESSED_VFSTAB_CLOSE, true);
        SuppressedOptions.register(DigesterConfig.OPTIONS_SUPPRESSED, backupOptions, suppressed);
        suppressed.clear();

        // Drag&Drop
        DragAndDropOptions.register(DigesterConfig.OPTIONS_DRAG_AND_DROP, backupOptions, true);
        // DragAndDropOptions.register is called twice: first with a single flag, then with the map
        // of three keys, all true.
        final ValueMap od = new ValueMap(3);
        od.put(DND_FSWINDOW_DRAG, true);
        od.put(DND_SYNC_DROP, true);
        od.put(DND_VFSWINDOW_DRAG, true);
        DragAndDropOptions.register(DigesterConfig.OPTIONS_DRAG_AND_DROP, backupOptions, od);
        od.clear();

        GuiOptions.register(DigesterConfig.OPTIONS_GUI, backupOptions, 75,
                      false, 60, 100, true, Level.INFO,
                      true, false, 60);

        // All six support data items default to true, and this map is also cleared once register
        // returns.
        final ValueMap os = new ValueMap(6);
        os.put("SUPPORT_MESSAGE", true);
        os.put("SUPPORT_ATTACHMENT", true);
        os.put("SUPPORT_LICENSE", true);
        os.put("SUPPORT_LOG", true);
        os.put("SUPPORT_STATUS", true);
        os.put("SUPPORT_SCREENSHOT", true);
        SupportOptions.register(DigesterConfig.OPTIONS_SUPPORT, backupOptions, os);
        os.clear();

        EnergyOptions.register(DigesterConfig.OPTIONS_ENERGY, backupOptions, 30, false);

        return backupOptions;
      }

    // **********************************************************************
    // Protected Methods
    // **********************************************************************
    @Override
    protected void writeFileTypes()
      {
        // The superclass writes its file types first. Then the map from buildDefaults is merged
        // into the store under OPTIONS_FILE_TYPES, and any exception from that update is
        // swallowed, leaving the store as the superclass wrote it.
        super.writeFileTypes();
        try
          {
            FileTypeOptions.update(DigesterConfig.OPTIONS_FILE_TYPES, super.store, this.fileTypeOptions);
          }
        catch (Exception e)
          {
            // file types stay as they are
          }
      }

    /**
     * Maps a FILTER_ key to a localized text and asks FileTypeOptions for the filter held in the
     * store under OPTIONS_FILE_TYPES. The key is passed both as the entry name and as the last
     * argument. A null or unknown name returns null without touching the store, and the texts are
     * the same strings registerFileFilters sets as descriptions.
     */
    public ExtensionFilter getFilter(final String name)
      {
        if (name == null)
          return null;

        String defaultPattern = null;
        switch (name)
          {
            case FILTER_CONFIG_ARCHIVE_FILES:
              defaultPattern = MessageBundle.getString(DigesterConfig.class, "CONFIG_ARCHIVE_SUFFIX");
              break;
            case FILTER_LICENSE_PGP:
              defaultPattern = Commons.getText(PgpEncryption.class, "ENCRYPTED_SUFFIX");
              break;
            case FILTER_IMAGE_BMP:
              defaultPattern = Commons.getText(ImageFormats.class, "IMAGE_BMP");
              break;
            case FILTER_IMAGE_JPEG:
              defaultPattern = Commons.getText(ImageFormats.class, "IMAGE_JPEG");
              break;
            case FILTER_IMAGE_WBMP:
              defaultPattern = Commons.getText(ImageFormats.class, "IMAGE_WBMP");
              break;
            case FILTER_IMAGE_PNG:
              defaultPattern = Commons.getText(ImageFormats.class, "IMAGE_PNG");
              break;
            case FILTER_IMAGE_GIF:
              defaultPattern = Commons.getText(ImageFormats.class, "IMAGE_GIF");
              break;
            case FILTER_EDITOR_TEXT: // Editor
              defaultPattern = MessageBundle.getString(DigesterConfig.class, "EDITOR_TEXT_SUFFIX");
              break;
            case FILTER_EDITOR_XML:
              defaultPattern = MessageBundle.getString(DigesterConfig.class, "EDITOR_XML_SUFFIX");
              break;
            case FILTER_EDITOR_PROPERTIES:
              defaultPattern = MessageBundle.getString(DigesterConfig.class, "EDITOR_PROPERTIES_SUFFIX");
              break;
            case FILTER_PGP_KEYRING:
              defaultPattern = Commons.getText(PgpKeyring.class, "KEYRING_SUFFIX");
              break;
            default:
              return null;
          }
        return FileTypeOptions.getFilter(super.store, DigesterConfig.OPTIONS_FILE_TYPES, name, defaultPattern, true, name);
      }

    /**
     * Builds a new array on each call, with one getFilter lookup per key. For example, index 0 is
     * the config archive filter, index 5 PNG and index 10 the PGP keyring.
     */
    public ExtensionFilter[] getFilters()
      { // Order must correspond with the order of the FILTERxxx constants
        return new ExtensionFilter[]
          {getFilter(FILTER_CONFIG_ARCHIVE_FILES), getFilter(FILTER_LICENSE_PGP), getFilter(FILTER_IMAGE_BMP), getFilter(FILTER_IMAGE_JPEG), getFilter(FILTER_IMAGE_WBMP), getFilter(FILTER_IMAGE_PNG), getFilter(FILTER_IMAGE_GIF), getFilter(FILTER_EDITOR_TEXT), getFilter(FILTER_EDITOR_XML), getFilter(FILTER_EDITOR_PROPERTIES), getFilter(FILTER_PGP_KEYRING)};
      }

    /**
     * Delegates to the MessageBundle singleton on each call; nothing is cached in this object.
     */
    public ConfigStore getConfigStore()
      {
        return MessageBundle.getInstance().getConfigStore();
      }

    /**
     * Passes both flags to the shutdown handler of the MessageBundle singleton and returns that
     * handler's result unchanged.
     */
    public boolean shutdown(final boolean restart, final boolean force)
      {
        return MessageBundle.getInstance().getShutdownHandler().shutdown(restart, force);
      }

    /**
     * Because T is erased at runtime, the cast to T is unchecked. The compiler therefore treats
     * the thrown type as the caller's chosen T, and with T as RuntimeException any Throwable,
     * checked or not, can leave a method that declares no throws clause. The method never returns
     * normally; its RuntimeException return type only lets callers write throw in front of the
     * call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
      {
        throw (T) thrown;
      }
  }

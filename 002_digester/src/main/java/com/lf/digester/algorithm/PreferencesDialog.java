/*
 * Builds the application's preferences dialog on top of OptionsDialog by choosing which registered
 * option panels to show and in what order. Both usable constructors pass the owner window and
 * registry to the superclass and then call loadOptions. loadOptions sets the localized title and
 * the layout style. Then, for each panel id that OptionsRegistry reports as present, it fetches
 * the panel, casts it to its expected type and adds it. Three panels (suppressed dialogs, drag and
 * drop, support) first receive entries whose labels come from MessageBundle lookups of keys
 * declared in the constructor's Messages annotation. The no-argument constructor exists for
 * design-time tools and throws otherwise.
 */
package com.lf.digester.algorithm;

import com.lf.commons.gui.OptionsDialog;
import com.lf.commons.gui.options.FileOptions;
import com.lf.commons.gui.options.GuiOptions;
import com.lf.commons.gui.options.SupportOptions;
import com.lf.commons.gui.DialogSupport;
import com.lf.commons.prefs.OptionsRegistry;
import com.lf.digester.gui.options.LimitsOptions;

import java.awt.Dialog;
import java.awt.Frame;
import java.beans.Beans;

/**
 * The Digester Preferences Settings.
 */
public class PreferencesDialog extends OptionsDialog {
	
	/**
	 * Declares the default text for every key that this class looks up against its own class, in
	 * loadOptions and in addTextAndTitleOption. The SUPPRESSED_ keys also serve as the entry ids
	 * passed to SuppressedOptions.addEntry, so one name links the entry to its description.
	 */
	@com.lf.commons.i18n.Messages({
	@com.lf.commons.i18n.Message(key = "TITLE", text = "Digester Preferences"),
	@com.lf.commons.i18n.Message(key = "EXTENSIONS_TEXT", text = "Extensions"),
	@com.lf.commons.i18n.Message(key = "EXTENSIONS_TITLE", text = "Here you can configure the extensions recognized by this application"),
	@com.lf.commons.i18n.Message(key = "FILES_TEXT", text = "Files"),
	@com.lf.commons.i18n.Message(key = "FILES_TITLE", text = "Here you can finetune common settings to deal with files"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_EDT_HANG", text = "Frozen GUI has been detected"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_APP_DIED", text = "Application has been interrupted"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_CHECKER_MAX_FILES", text = "The number of files to be checked is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_CHECKER_MAX_LENGTH", text = "The amount of data to be checked is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_CHECKER_URL_DOWNLOAD", text = "Select URLs to be downloaded"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_CHECKER_MAX_URLS", text = "The number of URLs to be checked is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_CHECKER_MAX_URLS_LENGTH", text = "The amount of URL data to be checked is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_GENERATOR_MAX_FILES", text = "The number of files to be generated is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_GENERATOR_MAX_LENGTH", text = "The amount of data to be generated is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_GENERATOR_MAX_URLS", text = "The number of URLs to be generated is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_GENERATOR_MAX_URLS_LENGTH", text = "The amount of URL data to be generated is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_SYNC_MAX_FILES", text = "The number of files to be transferred is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_SYNC_MAX_LENGTH", text = "The amount of data to be transferred is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_SYNC_MAX_URLS", text = "The number of URLs to be transferred is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_SYNC_MAX_URLS_LENGTH", text = "The amount of URL data to be transferred is large"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_SYNC_GENERATE_OPTIONS", text = "Apply generate/refresh options to sync window"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_ALGORITHMS", text = "Dialog to select the algorithms for downloads"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_RESTART_JNLP", text = "The application should be restarted (JNLP reload)"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_FIRST_TIME_DIALOG", text = "The dialog for first-time users"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_URL_CHECK_DIALOG", text = "The failed download check dialog"),
	@com.lf.commons.i18n.Message(key = "SUPPRESSED_VFSTAB_CLOSE", text = "Dialog as hint if network session is closed"),
	@com.lf.commons.i18n.Message(key = "DND_FSWINDOW_DRAG_TYPE", text = "File System Window Drag"),
	@com.lf.commons.i18n.Message(key = "DND_FSWINDOW_DRAG_DESC", text = "Enable dragging files/folders from file system window"),
	@com.lf.commons.i18n.Message(key = "DND_VFSWINDOW_DRAG_TYPE", text = "Network Files Window Drag"),
	@com.lf.commons.i18n.Message(key = "DND_VFSWINDOW_DRAG_DESC", text = "Enable dragging files/folders from network files window"),
	@com.lf.commons.i18n.Message(key = "DND_SYNC_DROP_TYPE", text = "Sync Window Drop"),
	@com.lf.commons.i18n.Message(key = "DND_SYNC_DROP_DESC", text = "Enable dropping files/folders into sync window"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_MESSAGE_TYPE", text = "Messages"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_MESSAGE_DESC", text = "Add user-defined messages"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_ATTACHMENT_TYPE", text = "Attachments"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_ATTACHMENT_DESC", text = "Add user-defined attachments of a maximum size"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_LICENSE_TYPE", text = "License Info"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_LICENSE_DESC", text = "Add licensing information"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_LOG_TYPE", text = "Log Files"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_LOG_DESC", text = "Add log files created by this application"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_STATUS_TYPE", text = "Status Info"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_STATUS_DESC", text = "Add runtime environment values used by this application"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_SCREENSHOT_TYPE", text = "Screen Shots"),
	@com.lf.commons.i18n.Message(key = "SUPPORT_SCREENSHOT_DESC", text = "Add screen shots for the application windows and full screen")
	})
	public PreferencesDialog() {
		// only allowed at design time
		try {
			// Beans.isDesignTime() reports the global design-time flag, which is false unless
			// something has called Beans.setDesignTime(true), so in a normal run this constructor
			// always ends by throwing.
			if (!Beans.isDesignTime()) {
				// InstantiationException is a checked exception that this constructor does not
				// declare, so it is thrown only to be caught just below and rethrown without a
				// declaration.
				throw new InstantiationException("Do not use this constructor!");
			}
		} catch (Throwable thrown) {
			// The catch accepts any Throwable, and sneakyThrow rethrows that same object, so the
			// caller sees the InstantiationException itself, not a wrapper. Putting "throw" in
			// front lets the compiler treat this path as ending here, even though sneakyThrow
			// never actually returns.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Creates a new instance.
	 */
	public PreferencesDialog(Frame owner, OptionsRegistry options) {
		// The superclass constructor finishes before loadOptions runs, so the dialog exists before
		// its title, layout and panels are set. loadOptions reads the panels through the static
		// OptionsRegistry methods.
		super(owner, options);
		loadOptions();
	}
	
	/**
	 * Creates a new instance.
	 */
	public PreferencesDialog(Dialog owner, OptionsRegistry options) {
		// Same sequence as the Frame-owned constructor, for a preferences dialog opened from
		// another dialog; both constructors end up with identical panel sets.
		super(owner, options);
		loadOptions();
	}
	
	/**
	 * Panels appear in the order of these addPanel calls, and contains is checked before each get
	 * so an unregistered id is skipped instead of fetched and cast. The third addPanel argument is
	 * either null or the id of a panel whose addPanel call comes earlier in this method. For
	 * example, OptionsFileTypes, OptionsLimits and OptionsDownload all pass "OptionsFiles".
	 */
	private void loadOptions() {
		// The TITLE key is looked up against PreferencesDialog.class and is declared in the
		// Messages annotation above.
		super.setTitle(com.lf.digester.core.MessageBundle.getString(PreferencesDialog.class, "TITLE"));
		// The layout style is set before any panel is added.
		super.setLayoutStyle(2);
	    // Each registry value is cast to the panel type expected for its id. A value of another
	    // type fails with ClassCastException, which propagates out of the constructor.
	    if (OptionsRegistry.contains("OptionsFiles")) super.addPanel("OptionsFiles", (FileOptions)OptionsRegistry.get("OptionsFiles"), null);
	    if (OptionsRegistry.contains("OptionsFileTypes")) super.addPanel("OptionsFileTypes", (com.lf.commons.gui.options.FileTypeOptions)OptionsRegistry.get("OptionsFileTypes"), "OptionsFiles");
	    if (OptionsRegistry.contains("OptionsLimits")) super.addPanel("OptionsLimits", (LimitsOptions)OptionsRegistry.get("OptionsLimits"), "OptionsFiles");
	    if (OptionsRegistry.contains("OptionsDownload")) super.addPanel("OptionsDownload", (com.lf.commons.gui.options.DownloadOptions)OptionsRegistry.get("OptionsDownload"), "OptionsFiles");
	    // OptionsDocking starts a second group: OptionsFileSystem, OptionsVFS and OptionsEditor
	    // below all pass "OptionsDocking" as their third argument.
	    if (OptionsRegistry.contains("OptionsDocking")) super.addPanel("OptionsDocking", (com.lf.commons.gui.options.DockingOptions)OptionsRegistry.get("OptionsDocking"), null);
	    if (OptionsRegistry.contains("OptionsFileSystem")) super.addPanel("OptionsFileSystem", (com.lf.commons.gui.options.FileSystemOptions)OptionsRegistry.get("OptionsFileSystem"), "OptionsDocking");
	    if (OptionsRegistry.contains("OptionsVFS")) super.addPanel("OptionsVFS", (com.lf.commons.gui.options.VfsOptions)OptionsRegistry.get("OptionsVFS"), "OptionsDocking");
	    if (OptionsRegistry.contains("OptionsEditor")) super.addPanel("OptionsEditor", (com.lf.commons.gui.options.EditorOptions)OptionsRegistry.get("OptionsEditor"), "OptionsDocking");
	    // OptionsDialogs is added here, before OptionsSuppressed, which names it as its third
	    // argument.
	    if (OptionsRegistry.contains("OptionsDialogs")) super.addPanel("OptionsDialogs", (com.lf.commons.gui.options.DialogOptions)OptionsRegistry.get("OptionsDialogs"), null);
	    if (OptionsRegistry.contains("OptionsSuppressed")) {
			// Every new dialog repeats the following addEntry calls on whatever object the
			// registry returns for this id.
			com.lf.commons.gui.options.SuppressedOptions optionsSupps = ((com.lf.commons.gui.options.SuppressedOptions)OptionsRegistry.get("OptionsSuppressed"));
			// Each addEntry takes an entry id, the title of the dialog concerned and a
			// description. In most entries the title is MessageDialog's, obtained through
			// DialogSupport.getTitle. The description is looked up under the same string as the
			// entry id, so a new entry needs a matching Message line in the annotation.
			optionsSupps.addEntry("SUPPRESSED_EDT_HANG", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_EDT_HANG"));
			optionsSupps.addEntry("SUPPRESSED_APP_DIED", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_APP_DIED"));
			// This entry's title comes from UrlDialog rather than MessageDialog.
			optionsSupps.addEntry("SUPPRESSED_CHECKER_URL_DOWNLOAD", DialogSupport.getTitle(com.lf.commons.gui.UrlDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_CHECKER_URL_DOWNLOAD"));
			optionsSupps.addEntry("SUPPRESSED_CHECKER_MAX_FILES", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_CHECKER_MAX_FILES"));
			optionsSupps.addEntry("SUPPRESSED_CHECKER_MAX_LENGTH", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_CHECKER_MAX_LENGTH"));
			optionsSupps.addEntry("SUPPRESSED_CHECKER_MAX_URLS", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_CHECKER_MAX_URLS"));
			optionsSupps.addEntry("SUPPRESSED_CHECKER_MAX_URLS_LENGTH", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_CHECKER_MAX_URLS_LENGTH"));
			optionsSupps.addEntry("SUPPRESSED_GENERATOR_MAX_FILES", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_GENERATOR_MAX_FILES"));
			optionsSupps.addEntry("SUPPRESSED_GENERATOR_MAX_LENGTH", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_GENERATOR_MAX_LENGTH"));
			optionsSupps.addEntry("SUPPRESSED_GENERATOR_MAX_URLS", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_GENERATOR_MAX_URLS"));
			optionsSupps.addEntry("SUPPRESSED_GENERATOR_MAX_URLS_LENGTH", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_GENERATOR_MAX_URLS_LENGTH"));
			optionsSupps.addEntry("SUPPRESSED_SYNC_MAX_FILES", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_SYNC_MAX_FILES"));
			optionsSupps.addEntry("SUPPRESSED_SYNC_MAX_LENGTH", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_SYNC_MAX_LENGTH"));
			optionsSupps.addEntry("SUPPRESSED_SYNC_MAX_URLS", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_SYNC_MAX_URLS"));
			optionsSupps.addEntry("SUPPRESSED_SYNC_MAX_URLS_LENGTH", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_SYNC_MAX_URLS_LENGTH"));
			optionsSupps.addEntry("SUPPRESSED_SYNC_GENERATE_OPTIONS", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_SYNC_GENERATE_OPTIONS"));
			// Here the title is read with MessageBundle from AlgorithmDialog's TITLE key, not
			// through DialogSupport.getTitle.
			optionsSupps.addEntry("SUPPRESSED_ALGORITHMS", 
					com.lf.digester.core.MessageBundle.getString(AlgorithmDialog.class, "TITLE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_ALGORITHMS"));
			optionsSupps.addEntry("SUPPRESSED_RESTART_JNLP", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_RESTART_JNLP"));
			// Like the algorithms entry, the title comes from FirstTimeDialog's TITLE key through
			// MessageBundle.
			optionsSupps.addEntry("SUPPRESSED_FIRST_TIME_DIALOG", 
					com.lf.digester.core.MessageBundle.getString(FirstTimeDialog.class, "TITLE"), 
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_FIRST_TIME_DIALOG"));
			optionsSupps.addEntry("SUPPRESSED_URL_CHECK_DIALOG", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_URL_CHECK_DIALOG"));
			optionsSupps.addEntry("SUPPRESSED_VFSTAB_CLOSE", DialogSupport.getTitle(com.lf.commons.gui.MessageDialog.class),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPRESSED_VFSTAB_CLOSE"));
	    	// The panel is added only after all its entries, so the entries are already in place
	    	// when the dialog receives it.
	    	super.addPanel("OptionsSuppressed", optionsSupps, "OptionsDialogs");
	    }
	    // Same pattern as the suppressed panel: the entries are added first and the panel
	    // afterwards.
	    if (OptionsRegistry.contains("OptionsDragAndDrop")) {
	    	com.lf.commons.gui.options.DragAndDropOptions dragAndDropOptions = (com.lf.commons.gui.options.DragAndDropOptions)OptionsRegistry.get("OptionsDragAndDrop");
			// The entry id is a base name, and its two labels use that base plus the _TYPE and
			// _DESC suffixes. For example, "DND_SYNC_DROP" reads DND_SYNC_DROP_TYPE and
			// DND_SYNC_DROP_DESC.
			dragAndDropOptions.addEntry("DND_FSWINDOW_DRAG",
					com.lf.digester.core.MessageBundle.getString(getClass(), "DND_FSWINDOW_DRAG_TYPE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "DND_FSWINDOW_DRAG_DESC"));
			dragAndDropOptions.addEntry("DND_VFSWINDOW_DRAG",
					com.lf.digester.core.MessageBundle.getString(getClass(), "DND_VFSWINDOW_DRAG_TYPE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "DND_VFSWINDOW_DRAG_DESC"));
			dragAndDropOptions.addEntry("DND_SYNC_DROP",
					com.lf.digester.core.MessageBundle.getString(getClass(), "DND_SYNC_DROP_TYPE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "DND_SYNC_DROP_DESC"));
			// A null third argument adds the drag-and-drop panel with no link to another panel.
			super.addPanel("OptionsDragAndDrop", dragAndDropOptions, null);
	    }
	    // The GUI panel needs no extra entries and is added directly, like the simple panels
	    // above.
	    if (OptionsRegistry.contains("OptionsGUI")) super.addPanel("OptionsGUI", (GuiOptions)OptionsRegistry.get("OptionsGUI"), null);
	    if (OptionsRegistry.contains("OptionsSupport")) {
			SupportOptions optionsSupport = ((SupportOptions)OptionsRegistry.get("OptionsSupport"));
			// Support entries follow the drag-and-drop naming. For example, "SUPPORT_LOG" takes
			// its labels from SUPPORT_LOG_TYPE and SUPPORT_LOG_DESC in the annotation.
			optionsSupport.addEntry("SUPPORT_MESSAGE",
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_MESSAGE_TYPE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_MESSAGE_DESC"));
			optionsSupport.addEntry("SUPPORT_ATTACHMENT",
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_ATTACHMENT_TYPE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_ATTACHMENT_DESC"));
			optionsSupport.addEntry("SUPPORT_LICENSE",
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_LICENSE_TYPE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_LICENSE_DESC"));
			optionsSupport.addEntry("SUPPORT_LOG",
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_LOG_TYPE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_LOG_DESC"));
			optionsSupport.addEntry("SUPPORT_STATUS",
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_STATUS_TYPE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_STATUS_DESC"));
			optionsSupport.addEntry("SUPPORT_SCREENSHOT",
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_SCREENSHOT_TYPE"),
					com.lf.digester.core.MessageBundle.getString(getClass(), "SUPPORT_SCREENSHOT_DESC"));
	    	// The support panel is added after its six entries and with no link to another panel.
	    	super.addPanel("OptionsSupport", optionsSupport, null);
	    }
	    // OptionsEnergy is the last addPanel call in this method, so when registered it follows
	    // all the other panels.
	    if (OptionsRegistry.contains("OptionsEnergy")) super.addPanel("OptionsEnergy", (com.lf.commons.gui.options.EnergyOptions)OptionsRegistry.get("OptionsEnergy"), null);
	}
	
    /**
     * {@inheritDoc}
     */
    protected void addTextAndTitleOption(String panelId, String keyPrefix, String node) {
        // The keyPrefix argument is a prefix. For example, "FILES" reads FILES_TEXT and FILES_TITLE,
        // both declared in the Messages annotation, so any new prefix needs both keys added there.
        String text = com.lf.digester.core.MessageBundle.getString(PreferencesDialog.class, keyPrefix + "_TEXT");
        String title = com.lf.digester.core.MessageBundle.getString(PreferencesDialog.class, keyPrefix + "_TITLE");
        // The two strings are wrapped in a TitledOptions panel, which is added under node through
        // the same addPanel call used in loadOptions.
        super.addPanel(panelId, new com.lf.commons.gui.options.TitledOptions(text, title), node);
    }

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so no check happens at run time and the original
		// Throwable leaves unchanged. At a call site with no throws clause the compiler infers T
		// as RuntimeException, so nothing has to be declared. The RuntimeException return type is
		// never actually produced.
		throw (T) thrown;
	}
	
}

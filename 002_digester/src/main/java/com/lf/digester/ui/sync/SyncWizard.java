/*
 * Runs a synchronization wizard: source directory, then target sets, then the transfer mode. Only
 * the "optimize" choice leads on to the comparison options. After the wizard is finished (result
 * 1), getTargetNames, getEntries and getSettings turn the steps' results into the target set
 * names, a map from source directory to target directories, and a full set of task flags.
 * MainFrame passes these to a synchronize task. The inner TargetSetStep keeps the target sets as
 * rows of a table.
 */
package com.lf.digester.ui.sync;

import com.lf.commons.config.Settings;
import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.commons.util.OrderedHashtable;
import com.lf.commons.wizard.Wizard;
import com.lf.commons.wizard.steps.BasicStep;
import com.lf.commons.wizard.steps.CheckBoxStep;
import com.lf.commons.wizard.steps.ChoiceStep;
import com.lf.commons.wizard.steps.FileSelectionStep;
import com.lf.digester.core.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The Sync wizard window: Guides the user through the steps of a
 * synchronization: the source directory, one or more named target sets, and
 * the comparison (transfer all, or optimize by sizes, timestamps or digests).
 */
public class SyncWizard extends Wizard {

	private FileSelectionStep sourcePage = null;
	private TargetSetStep targetPage = null;
	private ChoiceStep modePage = null;
	private CheckBoxStep optionsPage = null;

	/**
	 * Creates a new instance
	 * 
	 * @param parentFrame The parent window
	 */
	@I18nTexts(texts = {
			@I18nText(key = "TITLE", text = "Sync Wizard"),
			@I18nText(key = "TITLE_SOURCE_PAGE", text = "Please choose the source directory"),
			@I18nText(key = "OVERVIEW_SOURCE_PAGE", text = "Source"),
			@I18nText(key = "TITLE_TARGET_PAGE", text = "Please add the target sets: a name and a directory each"),
			@I18nText(key = "OVERVIEW_TARGET_PAGE", text = "Target sets"),
			@I18nText(key = "TITLE_MODE_PAGE", text = "Do you like to transfer all files or only those that differ?"),
			@I18nText(key = "OVERVIEW_MODE_PAGE", text = "Transfer"),
			@I18nText(key = "TITLE_OPTIONS_PAGE", text = "Please choose how files are compared"),
			@I18nText(key = "OVERVIEW_OPTIONS_PAGE", text = "Comparison"),
			@I18nText(key = "ASK_NAME", text = "Name of the target set") })
	public SyncWizard(Frame parentFrame) {
		super(parentFrame);
		super.setTitle(MessageBundle.getText(SyncWizard.class, "TITLE"));
		// The steps are built last to first, because each step's next step must exist when it is
		// linked.
		optionsPage = new CheckBoxStep();
		optionsPage.addOption("checkBoxFileSizes", "File sizes");
		optionsPage.addOption("checkBoxTimestamps", "Timestamps");
		optionsPage.addOption("checkBoxDigests", "Digests (from the digest files)");
		optionsPage.setSelectedOption("checkBoxFileSizes");
		optionsPage.setSelectedOption("checkBoxTimestamps");
		// At least one comparison must stay selected; sizes and timestamps start selected.
		optionsPage.setMinSelected(1);
		optionsPage.buildOptions();
		optionsPage.setTitle(MessageBundle.getText(SyncWizard.class, "TITLE_OPTIONS_PAGE"));
		optionsPage.setOverview(MessageBundle.getText(SyncWizard.class, "OVERVIEW_OPTIONS_PAGE"));
		modePage = new ChoiceStep();
		// Only "optimize" leads to the comparison page; "transferall" has no following step.
		modePage.addOption("optimize", "Only files that differ", optionsPage);
		modePage.addOption("transferall", "All files", null);
		modePage.setSelectedOption("optimize");
		modePage.setTitle(MessageBundle.getText(SyncWizard.class, "TITLE_MODE_PAGE"));
		modePage.setOverview(MessageBundle.getText(SyncWizard.class, "OVERVIEW_MODE_PAGE"));
		targetPage = new TargetSetStep();
		targetPage.setNextStep(modePage);
		targetPage.setTitle(MessageBundle.getText(SyncWizard.class, "TITLE_TARGET_PAGE"));
		targetPage.setOverview(MessageBundle.getText(SyncWizard.class, "OVERVIEW_TARGET_PAGE"));
		sourcePage = new FileSelectionStep();
		// Only one source directory can be chosen.
		sourcePage.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		sourcePage.setMultiSelectionEnabled(false);
		sourcePage.setDirectory(new File(System.getProperty("user.home")));
		sourcePage.setNextStep(targetPage);
		sourcePage.setTitle(MessageBundle.getText(SyncWizard.class, "TITLE_SOURCE_PAGE"));
		sourcePage.setOverview(MessageBundle.getText(SyncWizard.class, "OVERVIEW_SOURCE_PAGE"));
		super.setFirstStep(sourcePage);
	}

	/**
	 * The names of the target sets, or null unless the wizard was finished.
	 */
	public String[] getTargetNames() {
		return (super.getResult() == 1) ? targetPage.names() : null;
	}

	/**
	 * The entries: the source directory with its target directory in each set, or
	 * null unless the wizard was finished.
	 */
	public OrderedHashtable getEntries() {
		if (super.getResult() != 1) return null;
		// Each selected path becomes one entry, so a single-directory selection yields one entry.
		String[] selection = (String[]) sourcePage.getSettings().get("SELECTION", String[].class);
		OrderedHashtable entries = new OrderedHashtable(1);
		// Every source is paired with a fresh array of all target directories, in table row order.
		for (String source : selection) entries.put(new File(source), targetPage.directories());
		return entries;
	}

	/**
	 * The synchronization settings, or null unless the wizard was finished. Files
	 * of the subdirectories are synchronized, changed targets overwritten and the
	 * transferred files shown afterwards.
	 */
	public Settings getSettings() {
		if (super.getResult() != 1) return null;
		Settings settings = new Settings();
		// Every flag the task may read starts false, so only the flags set below are on.
		String[] flags = { "checkBoxFileSizes", "checkBoxTimestamps", "checkBoxXMLFileSizes", "checkBoxXMLTimestamps",
				"checkBoxDigests", "checkBoxSignatures", "checkBoxIntermediates", "checkBoxApplySourceTimestamps",
				"checkBoxVerbose", "checkBoxResults", "checkBoxPreselect", "checkBoxPreview", "checkBoxTimestampGNUBSD",
				"checkBoxTimestampPGP", "checkBoxTimestampXML", "checkBoxEntrySizeXML", "checkBoxEntryTimestampXML",
				"checkBoxGNUTarget", "checkBoxGNUDir", "checkBoxBSDTarget", "checkBoxBSDDir", "checkBoxPGPTarget",
				"checkBoxXMLTarget", "checkBoxXMLDir", "checkBoxMD2", "checkBoxMD4", "checkBoxMD5", "checkBoxRIPEMD128",
				"checkBoxRIPEMD160", "checkBoxRIPEMD256", "checkBoxRIPEMD320", "checkBoxSHA1", "checkBoxSHA224",
				"checkBoxSHA256", "checkBoxSHA384", "checkBoxSHA512", "checkBoxTiger", "checkBoxWhirlpool" };
		for (String flag : flags) settings.put(flag, false);
		// The mode step's "SELECTION" tells whether all files are transferred.
		boolean all = "transferall".equals(modePage.getSettings().get("SELECTION", String.class));
		settings.put("radioButtonTransferAll", all);
		settings.put("radioButtonOptimize", !all);
		String[] compare = (String[]) optionsPage.getSettings().get("SELECTION_ARRAY", String[].class);
		// In transfer-all mode even the selected comparisons are put as false. For example,
		// optimize with sizes and digests selected gives sizes and digests true and timestamps
		// false.
		for (String flag : compare) settings.put(flag, !all);
		// the comparison runs only with a digest format and algorithm
		settings.put("checkBoxGNUTarget", !all);
		settings.put("checkBoxMD5", !all);
		// This applies only in optimize mode with digests selected. It adds the per-directory and
		// BSD/XML formats and SHA1 and SHA256 on top of the GNU per-file and MD5 flags already
		// set.
		if (!all && CheckBoxStep.contains(compare, "checkBoxDigests")) {
			// digests are taken from GNU, BSD and XML files of the common algorithms
			for (String flag : new String[] { "checkBoxGNUTarget", "checkBoxGNUDir", "checkBoxBSDTarget", "checkBoxBSDDir",
					"checkBoxXMLTarget", "checkBoxXMLDir", "checkBoxMD5", "checkBoxSHA1", "checkBoxSHA256" }) {
				settings.put(flag, true);
			}
		}
		// These flags are set the same way whatever was chosen in the steps.
		settings.put("checkBoxSubdirs", true);
		settings.put("checkBoxOverwrite", true);
		settings.put("checkBoxResults", true);
		settings.put("textFieldInclude", "");
		settings.put("textFieldIgnore", "");
		return settings;
	}

	/**
	 * The step of the target sets: a table of names and directories.
	 */
	class TargetSetStep extends BasicStep {

		/**
		 * Starts with no rows; each row is one target set, holding the name in column 0 and the
		 * absolute directory path in column 1.
		 */
		private final DefaultTableModel model = new DefaultTableModel(new String[] { "Name", "Directory" }, 0);

		TargetSetStep() {
			JButton add = new JButton("Add...");
			add.setName("buttonAdd");
			// The call without arguments goes to this class's own add(), not to the Container.add
			// overloads used below.
			add.addActionListener(e -> add());
			add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
			add(add, BorderLayout.SOUTH);
		}

		private void add() {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Cancelling the chooser adds nothing.
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
			// The chosen directory's name is offered as the default set name.
			String name = JOptionPane.showInputDialog(this, MessageBundle.getText(SyncWizard.class, "ASK_NAME"),
					chooser.getSelectedFile().getName());
			// A cancelled or blank name adds no row; a name already in the table is added again as
			// a further row.
			if (name == null || name.isBlank()) return;
			model.addRow(new Object[] { name.trim(), chooser.getSelectedFile().getAbsolutePath() });
			// After a row is added, refresh can enable Next.
			refresh();
		}

		/** Next only with a target set */
		public void refresh() {
			// Skipped while wizard is null; otherwise Next is enabled only once the table has at
			// least one row.
			if (wizard != null) wizard.setNextEnabled(model.getRowCount() > 0);
		}

		String[] names() {
			Vector<String> names = new Vector<>();
			// Names and directories are both read in row order, so index i of each array belongs
			// to the same set.
			for (int row = 0; row < model.getRowCount(); row++) names.add((String) model.getValueAt(row, 0));
			return names.toArray(new String[0]);
		}

		Object[] directories() {
			Object[] directories = new Object[model.getRowCount()];
			for (int row = 0; row < directories.length; row++) directories[row] = new File((String) model.getValueAt(row, 1));
			return directories;
		}

		public Settings getSettings() {
			Settings settings = new Settings();
			// Only the names are put under "SELECTION"; the directories are read through
			// directories().
			settings.put("SELECTION", names());
			return settings;
		}

		/**
		 * The table is neither filled from nor saved to unit settings, so a new wizard starts with
		 * no target sets.
		 */
		public void configureUnit(String unitName, Settings settings) {
		}

		public void storeUnit(String unitName, Settings settings) {
		}
	}
}

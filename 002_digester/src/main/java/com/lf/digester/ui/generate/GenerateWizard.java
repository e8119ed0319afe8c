/*
 * Builds a digest-generation wizard from a chain of steps and turns the user's answers into one
 * Settings object. The constructor creates the steps from last to first, so that each setNextStep
 * or addOption call can point at a step that already exists. File selection leads to the algorithm
 * checkboxes and then to the mode choice. The mode choice branches either to the file options and
 * on to the intermediate-digest panel, or straight to that panel. getSettings reads every step
 * once the wizard has ended with result 1 and layers their values onto parameters from the first
 * registered DigesterUnit. configureUnit and storeUnit pass the same id and Settings to the wizard
 * itself and then to each of the five steps.
 */
package com.lf.digester.ui.generate;

import com.lf.commons.config.Settings;
import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.commons.registry.RegisteredUnit;
import com.lf.commons.cache.ResourceCache;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.wizard.Wizard;
import com.lf.commons.wizard.steps.CheckBoxStep;
import com.lf.commons.wizard.steps.ChoiceStep;
import com.lf.commons.wizard.steps.FileSelectionStep;
import com.lf.digester.core.MessageBundle;
import com.lf.digester.generate.DigesterUnit;

import java.awt.Frame;
import java.awt.GridLayout;
import java.beans.Beans;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.border.EmptyBorder;

import lombok.SneakyThrows;

/**
 * The Generate main wizard window: Guides the user through the steps to
 * generate digests
 */
public class GenerateWizard extends Wizard {

	/**
	 * Entry step; the constructor hands it to setFirstStep, and getSettings reads its SELECTION
	 * entry.
	 */
	private FileSelectionStep filePage = null;

	/**
	 * Checkbox step whose checked option keys become one boolean setting per algorithm in
	 * getSettings.
	 */
	private CheckBoxStep algorithmPage = null;

	/**
	 * Two-way branch: its "files" or "calconly" key decides which step follows and which of the
	 * two radio entries in getSettings is true.
	 */
	private ChoiceStep modePage = null;

	private FileOptionsPanel filesOptions = null;

	/**
	 * Shared final step: the "calconly" option and filesOptions both lead here.
	 */
	private IntermediateDigestPanel intermediatesPanel = null;

	/**
	 * Creates a new instance
	 */
	@SneakyThrows
	@I18nTexts(texts = {
			@I18nText(key = "TITLE", text = "Generate Wizard"),
			@I18nText(key = "TITLE_ALGO_PAGE", text = "Please specify the checksum algorithms for calculation"),
			@I18nText(key = "OVERVIEW_ALGO_PAGE", text = "Checksum algorithm"),
			@I18nText(key = "TITLE_MODE_PAGE", text = "Do want to create files or just calculate checksums?"),
			@I18nText(key = "OVERVIEW_MODE_PAGE", text = "Calculation mode"),
			@I18nText(key = "TITLE_FILE_PAGE", text = "Please choose the target files for calculation"),
			@I18nText(key = "OVERVIEW_FILE_PAGE", text = "Target files") })
	public GenerateWizard() {
		// Only a GUI builder may use the no-argument form; at runtime it throws, and @SneakyThrows
		// lets the checked InstantiationException escape without a throws clause.
		if (!Beans.isDesignTime()) {
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Creates a new instance
	 * 
	 * @param parentFrame The parent window
	 */
	public GenerateWizard(Frame parentFrame) {
		super(parentFrame);
		
		final int panelGap = 10;
		final int borderGap = 25;
		
		super.setTitle(MessageBundle.getText(GenerateWizard.class, "TITLE"));
		
		final URL ICON_URL = GenerateWizard.class.
				getResource("/com/lf/digester/resource/calculator_16.png");
		// The icon comes from the shared ResourceCache, keyed by the URL's string form, and is
		// cast to ImageIcon.
		super.setIconImage(((ImageIcon)ResourceCache.getInstance()
				.get((Object) ICON_URL.toString())).getImage());
		
		// Steps are built from last to first because each setNextStep or addOption call needs its
		// target step to exist already.
		intermediatesPanel = new IntermediateDigestPanel();
		// Only the exponential button ends up selected, which matches the default set in the
		// panel's buildUi.
		intermediatesPanel.setModes(IntermediateDigestPanel.EXPONENTIAL_MODE);
		intermediatesPanel.setSurroundBorder(new EmptyBorder(
				borderGap, borderGap, borderGap, borderGap));
		intermediatesPanel.setRowGap(panelGap);

		filesOptions = new FileOptionsPanel();
		filesOptions.setModes(258);
		filesOptions.setNextStep(intermediatesPanel);
		filesOptions.setSurroundBorder(new EmptyBorder(
				borderGap, borderGap, borderGap, borderGap));
		filesOptions.setRowGap(panelGap);

		modePage = new ChoiceStep();
		String textNoFiles = MessageBundle.getText(DigesterUnit.class,
				"radioButtonNoFiles.text");
		// Choosing calculation only skips the file options and jumps straight to the
		// intermediate-digest panel.
		modePage.addOption("calconly", textNoFiles, 
				intermediatesPanel);
		String textFiles = MessageBundle.getText(DigesterUnit.class,
				"radioButtonFiles.text");
		modePage.addOption("files", textFiles, filesOptions);
		// File creation is the preselected branch.
		modePage.setSelectedOption(
				"files");
		
		String overviewModePage = MessageBundle.getText(
				GenerateWizard.class, "OVERVIEW_MODE_PAGE");
		modePage.setOverview(overviewModePage);
		
		String titleModePage = MessageBundle.getText(
				GenerateWizard.class, "TITLE_MODE_PAGE");
		modePage.setTitle(titleModePage);
		
		modePage.setSurroundBorder(new EmptyBorder(
				borderGap, borderGap, borderGap, borderGap));
		modePage.setRowGap(panelGap);

		algorithmPage = new CheckBoxStep();
		algorithmPage.addOption("checkBoxMD2", "MD2");
		algorithmPage.addOption("checkBoxSHA1", "SHA-1");
		algorithmPage.addOption("checkBoxMD4", "MD4");
		algorithmPage.addOption("checkBoxSHA224", "SHA-224");
		algorithmPage.addOption("checkBoxMD5", "MD5");
		algorithmPage.addOption("checkBoxSHA256", "SHA-256");
		algorithmPage.addOption("checkBoxRIPEMD128", "RIPEMD-128");
		algorithmPage.addOption("checkBoxSHA384", "SHA-384");
		algorithmPage.addOption("checkBoxRIPEMD160", "RIPEMD-160");
		algorithmPage.addOption("checkBoxSHA512", "SHA-512");
		algorithmPage.addOption("checkBoxRIPEMD256", "RIPEMD-256");
		algorithmPage.addOption("checkBoxTiger", "Tiger");
		algorithmPage.addOption("checkBoxRIPEMD320", "RIPEMD-320");
		algorithmPage.addOption("checkBoxWhirlpool", "Whirlpool");
		// MD5 is the preselected algorithm, and setMinSelected sets a floor of one checked box.
		algorithmPage.setSelectedOption("checkBoxMD5");
		algorithmPage.setMinSelected(1);
		algorithmPage.setNextStep(modePage);

		String overviewAlgoPage = MessageBundle.getText(
				GenerateWizard.class, "OVERVIEW_ALGO_PAGE");
		algorithmPage.setOverview(overviewAlgoPage);
		
		String titleAlgoPage = MessageBundle.getText(
				GenerateWizard.class, "TITLE_ALGO_PAGE");
		algorithmPage.setTitle(titleAlgoPage);
		
		algorithmPage.setSurroundBorder(new EmptyBorder(
				borderGap, borderGap, borderGap, borderGap));
		// With the row count fixed at 7, the 14 options fill 7 rows of 2 in the order they were
		// added, so MD2 and SHA-1 share the first row.
		algorithmPage.setOptionLayout(new GridLayout(7, 2, 0, panelGap));
		// Called only after every addOption call and the layout are in place.
		algorithmPage.buildOptions();

		filePage = new FileSelectionStep();

		String titleFilePage = MessageBundle.getText(
				GenerateWizard.class, "TITLE_FILE_PAGE");
		filePage.setTitle(titleFilePage);
		
		String overviewFilePage = MessageBundle.getText(
				GenerateWizard.class, "OVERVIEW_FILE_PAGE");
		filePage.setOverview(overviewFilePage);
		
		filePage.setNextStep(algorithmPage);
		// Browsing starts in the user's home directory, and only files can be picked, several at
		// once.
		filePage.setDirectory(new File(System.getProperty("user.home")));
		filePage.setSelectionMode(JFileChooser.FILES_ONLY);
		
		filePage.setMultiSelectionEnabled(true);
		
		// The file step works on the wizard's shared wizardData.
		filePage.setWizardData(super.wizardData);
		
		super.setFirstStep(filePage);
	}
	
	/**
	 * Gets the current settings. Returns null unless the wizard result is 1
	 * or if no digester unit is registered.
	 */
	public Settings getSettings() {
		
		// Any result other than 1 yields null before any step is read.
		if (super.getResult() != 1) {
			return null;
		}
		
		RegisteredUnit[] units = MessageBundle.getInstance().getUnitManager()
				.getRegistry().getUnits(DigesterUnit.class);
		
		if (units.length == 0) {
			return null;
		}
		
		// Only the first registered DigesterUnit supplies the base parameters; every entry below
		// is added onto them.
		Settings settings = ((DigesterUnit) units[0]).createParameters();

		settings.put("SELECTION", (String[])filePage.getSettings().
				get("SELECTION", String[].class));
		// algos holds the option keys of the checked boxes, e.g. {"checkBoxMD5",
		// "checkBoxSHA256"}; each key below becomes true only if it appears there.
		String[] algos = (String[]) algorithmPage.getSettings().
				get("SELECTION_ARRAY", String[].class);
		settings.put("checkBoxMD2", CheckBoxStep.contains(algos, "checkBoxMD2"));
		settings.put("checkBoxMD4", CheckBoxStep.contains(algos, "checkBoxMD4"));
		settings.put("checkBoxMD5", CheckBoxStep.contains(algos, "checkBoxMD5"));
		settings.put("checkBoxRIPEMD128", CheckBoxStep.contains(algos, "checkBoxRIPEMD128"));
		settings.put("checkBoxRIPEMD160", CheckBoxStep.contains(algos, "checkBoxRIPEMD160"));
		settings.put("checkBoxRIPEMD256", CheckBoxStep.contains(algos, "checkBoxRIPEMD256"));
		settings.put("checkBoxRIPEMD320", CheckBoxStep.contains(algos, "checkBoxRIPEMD320"));
		settings.put("checkBoxSHA1", CheckBoxStep.contains(algos, "checkBoxSHA1"));
		settings.put("checkBoxSHA224", CheckBoxStep.contains(algos, "checkBoxSHA224"));
		settings.put("checkBoxSHA256", CheckBoxStep.contains(algos, "checkBoxSHA256"));
		settings.put("checkBoxSHA384", CheckBoxStep.contains(algos, "checkBoxSHA384"));
		settings.put("checkBoxSHA512", CheckBoxStep.contains(algos, "checkBoxSHA512"));
		settings.put("checkBoxTiger", CheckBoxStep.contains(algos, "checkBoxTiger"));
		settings.put("checkBoxWhirlpool", CheckBoxStep.contains(algos, "checkBoxWhirlpool"));

		// selMode is the chosen option key; the two radio entries are always opposite, so any
		// value other than "files" counts as no files.
		String selMode = (String) modePage.getSettings().get("SELECTION", String.class);
		
		settings.put("radioButtonFiles", selMode.equals("files"));
		settings.put("radioButtonNoFiles", !selMode.equals("files"));
		
		// Both panels are copied whichever branch was taken, so file options are present even for
		// calculation only.
		Settings.copyAll(filesOptions.getSettings(), settings);
		Settings.copyAll(intermediatesPanel.getSettings(), settings);
	
		// These five entries are set after the copies and get the same fixed values on every run
		// of this wizard.
		settings.put("checkBoxIgnoreDigests", false);
		settings.put("checkBoxResults", true);
		settings.put("checkBoxSubdirs", false);
		settings.put("textFieldInclude", "");
		settings.put("textFieldIgnore", "");
		
		return settings;
	}
	
	@Override
	public void configureUnit(String id, Settings params) {
		
		// The wizard is configured first, then each step in the order the user meets them;
		// storeUnit follows the same order.
		super.configureUnit(id, params);
		filePage.configureUnit(id, params);
		algorithmPage.configureUnit(id, params);
		modePage.configureUnit(id, params);
		filesOptions.configureUnit(id, params);
		intermediatesPanel.configureUnit(id, params);
	}
	
	@Override
	public void storeUnit(String id, Settings params) {
		
		super.storeUnit(id, params);
		filePage.storeUnit(id, params);
		algorithmPage.storeUnit(id, params);
		modePage.storeUnit(id, params);
		filesOptions.storeUnit(id, params);
		intermediatesPanel.storeUnit(id, params);
	}
	
	public void unitRegistered(SettingsManager manager, String name) {
		// nothing
	}
	
	public void unitUnregistered(SettingsManager manager, String name) {
		// nothing
	}
	
}

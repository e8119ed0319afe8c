/*
 * A wizard step showing one check box per entry of KEYS and a text field for the name of the
 * per-directory files. getSettings returns each box's state under its key plus the field's text,
 * and the generate task reads these keys. setModes preselects the format boxes from bit flags,
 * using FLAGS, which runs parallel to KEYS. configureUnit and storeUnit load and save every box
 * and the field through SettingsUtils, using each component's name as its key.
 */
package com.lf.digester.ui.generate;

import com.lf.commons.cache.ResourceCache;
import com.lf.commons.config.Settings;
import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.commons.settings.SettingsUtils;
import com.lf.commons.wizard.steps.BasicStep;
import com.lf.digester.core.MessageBundle;

import java.awt.GridLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A wizard step panel: Allows you to choose the digest files to be written.
 */
public class FileOptionsPanel extends BasicStep {

	/**
	 * Mode flags, one bit each: the kinds of digest file selected at first.
	 */
	public final static int GNU_TARGET = 1 << 1;
	/**
	 * Each flag is a single bit (2, 4, 8, 16, 128, 256), so flags combine with | and are tested
	 * with &.
	 */
	public final static int GNU_DIRECTORY = 1 << 2;
	public final static int BSD_TARGET = 1 << 3;
	public final static int BSD_DIRECTORY = 1 << 4;
	public final static int XML_DIRECTORY = 1 << 7;
	public final static int XML_TARGET = 1 << 8;

	/**
	 * getIcon looks the icon up in the ResourceCache by this URL's string.
	 */
	private final static URL ICON_URL = FileOptionsPanel.class
			.getResource("/com/lf/digester/resource/calculator_16.png");

	/** The keys of the check boxes, in the order of the mode flags */
	private final static String[] KEYS = { "checkBoxGNUTarget", "checkBoxGNUDir", "checkBoxBSDTarget",
			"checkBoxBSDDir", "checkBoxXMLDir", "checkBoxXMLTarget", "checkBoxOverwrite", "checkBoxTimestamp" };
	/**
	 * Parallel to KEYS by index. The two 0 entries belong to the overwrite and timestamp boxes,
	 * which setModes therefore never changes.
	 */
	private final static int[] FLAGS = { GNU_TARGET, GNU_DIRECTORY, BSD_TARGET, BSD_DIRECTORY, XML_DIRECTORY,
			XML_TARGET, 0, 0 };

	/**
	 * boxes[i] belongs to KEYS[i], an order that getSettings, setModes and the unit methods rely
	 * on.
	 */
	private final JCheckBox[] boxes = new JCheckBox[KEYS.length];
	/**
	 * "summary" is the field's text until settings configure it.
	 */
	private final JTextField summaryField = new JTextField("summary");
	/**
	 * A single column whose rows are added as needed; setRowGap changes its vertical gap.
	 */
	private final JPanel mainPanel = new JPanel(new GridLayout(0, 1));

	/**
	 * Creates the panel
	 */
	@I18nTexts(texts = {
			@I18nText(key = "TITLE", text = "Which digest files do you like to be written?"),
			@I18nText(key = "OVERVIEW_TEXT", text = "Digest files"),
			@I18nText(key = "checkBoxGNUTarget", text = "GNU file per file"),
			@I18nText(key = "checkBoxGNUDir", text = "GNU file per directory"),
			@I18nText(key = "checkBoxBSDTarget", text = "BSD file per file"),
			@I18nText(key = "checkBoxBSDDir", text = "BSD file per directory"),
			@I18nText(key = "checkBoxXMLDir", text = "XML file per directory"),
			@I18nText(key = "checkBoxXMLTarget", text = "XML file per file"),
			@I18nText(key = "checkBoxOverwrite", text = "Overwrite existing files"),
			@I18nText(key = "checkBoxTimestamp", text = "Give digest files the time of their file"),
			@I18nText(key = "textFieldSummary", text = "Name of the files per directory") })
	public FileOptionsPanel() {
		setTitle(MessageBundle.getText(FileOptionsPanel.class, "TITLE"));
		setOverview(MessageBundle.getText(FileOptionsPanel.class, "OVERVIEW_TEXT"));
		for (int i = 0; i < KEYS.length; i++) {
			boxes[i] = new JCheckBox(MessageBundle.getText(FileOptionsPanel.class, KEYS[i]));
			// The name is the key that configureUnit and storeUnit use for the box.
			boxes[i].setName(KEYS[i]);
			mainPanel.add(boxes[i]);
		}
		summaryField.setName("textFieldSummary");
		JPanel summaryPanel = new JPanel(new GridLayout(1, 2));
		summaryPanel.add(new JLabel(MessageBundle.getText(FileOptionsPanel.class, "textFieldSummary")));
		summaryPanel.add(summaryField);
		mainPanel.add(summaryPanel);
		add(mainPanel, java.awt.BorderLayout.NORTH);
	}

	@Override
	public ImageIcon getIcon() {
		// The cached object is cast to ImageIcon.
		return (ImageIcon) ResourceCache.getInstance().get((Object) ICON_URL.toString());
	}

	/**
	 * The keys are those the generate task reads.
	 */
	public Settings getSettings() {
		Settings params = new Settings();
		for (int i = 0; i < KEYS.length; i++) {
			// Every box is put, including overwrite and timestamp, so the task finds all eight
			// keys.
			params.put(KEYS[i], boxes[i].isSelected());
		}
		params.put("textFieldSummary", summaryField.getText());
		return params;
	}

	/**
	 * Selects the kinds of digest file whose flags are set.
	 */
	public void setModes(int modes) {
		for (int i = 0; i < KEYS.length; i++) {
			// For example, setModes(GNU_TARGET | XML_DIRECTORY) gives 2 | 128 = 130. The GNU
			// per-file and XML per-directory boxes are selected, the other four format boxes are
			// cleared, and overwrite and timestamp stay as they were.
			if (FLAGS[i] != 0) boxes[i].setSelected((modes & FLAGS[i]) != 0);
		}
	}

	@Override
	public void setRowGap(int gap) {
		((GridLayout) mainPanel.getLayout()).setVgap(gap);
	}

	@Override
	public void configureUnit(String id, Settings params) {
		// Each box uses the name it was given at construction as its settings key.
		for (JComponent component : boxes) SettingsUtils.configureComponent(id, params, component, component.getName());
		SettingsUtils.configureComponent(id, params, summaryField, "textFieldSummary");
	}

	@Override
	public void storeUnit(String id, Settings params) {
		for (JComponent component : boxes) SettingsUtils.storeComponent(id, params, component, component.getName());
		SettingsUtils.storeComponent(id, params, summaryField, "textFieldSummary");
	}
}

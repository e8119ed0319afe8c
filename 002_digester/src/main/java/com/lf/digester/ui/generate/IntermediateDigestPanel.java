/*
 * A wizard step that lets the user choose no intermediate digests, a linear interval or an
 * exponential series, and checks the matching fields while they are edited. buildUi lays out three
 * mutually exclusive radio buttons, each mode followed by its indented label-and-field rows. The
 * constructor then replaces the default texts with DigesterUnit bundle texts and registers the
 * panel as its own item and document listener. Each radio switch or text edit runs updateState,
 * which enables only the active mode's fields, colours bad input pink and turns Finish on or off;
 * it does nothing until setWizard has been called. getSettings, configureUnit and storeUnit all
 * use the component names as keys.
 */
package com.lf.digester.ui.generate;

import com.lf.commons.config.Settings;
import com.lf.commons.util.CommonUtils;
import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.commons.cache.ResourceCache;
import com.lf.commons.ui.LayoutUtils;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.settings.SettingsUtils;
import com.lf.commons.settings.SettingsReceiver;
import com.lf.commons.wizard.Wizard;
import com.lf.commons.wizard.WizardStep;
import com.lf.digester.core.MessageBundle;
import com.lf.digester.generate.DigesterUnit;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Beans;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A wizard step panel: Allows you to configure intermediate digests.
 */
public class IntermediateDigestPanel extends JPanel implements WizardStep, SettingsReceiver,
		ItemListener, DocumentListener {

	/**
	 * Bit flags for setModes; each is a distinct power of two, so they can be combined with |.
	 */
	public final static int NO_INTERMEDIATES = 1 << 1;

	public final static int LINEAR_MODE = 1 << 2;

	public final static int EXPONENTIAL_MODE = 1 << 3;

	/**
	 * Shared by all instances; getIcon looks it up in ResourceCache by its string form.
	 */
	private final static URL ICON_URL = IntermediateDigestPanel.class
			.getResource("/com/lf/digester/resource/calculator_16.png");

	/**
	 * Stays null until setWizard is called, and updateState returns early while it is null.
	 */
	private Wizard wizard = null;

	/**
	 * Outer padded panel whose border setSurroundBorder replaces.
	 */
	private JPanel surroundPanel;

	/**
	 * Holds the seven rows of the step; setRowGap swaps its layout.
	 */
	private JPanel mainPanel;

	private JRadioButton noIntermediatesButton;

	private JRadioButton linearButton;

	private JLabel linearBytesLabel;

	private JTextField linearBytesField;

	private JLabel linearMaxLabel;

	private JTextField linearMaxField;

	private JRadioButton exponentialButton;

	private JLabel expStartingLabel;

	/**
	 * Holds size labels from "1K" to "512K", each double the one before; getSettings stores the
	 * selected label itself.
	 */
	private JComboBox expStartingCombo;

	private JLabel expMaxLabel;

	private JTextField expMaxField;

	/**
	 * Creates the panel
	 */
	@I18nTexts(texts = {
			@I18nText(key = "TITLE", text = "Do you like intermediate digests to be calculated?"),
			@I18nText(key = "OVERVIEW_TEXT", text = "Intermediate digests") })
	public IntermediateDigestPanel() {
		// buildUi must run first, because every line below touches components that it creates.
		buildUi();

		// In a GUI builder the panel keeps its built-in texts and gets no listeners or combo
		// items.
		if (Beans.isDesignTime()) {
			return;
		}

		// Bundle texts from DigesterUnit override the defaults from buildUi, including the
		// starting contents of the text fields.
		String textNoIntermediates = MessageBundle.getText(DigesterUnit.class,
				"radioButtonNoIntermediates.text");
		String tooltipNoIntermediates = MessageBundle.getText(DigesterUnit.class,
				"radioButtonNoIntermediates.tooltip");
		noIntermediatesButton.setText(textNoIntermediates);
		noIntermediatesButton.setToolTipText(tooltipNoIntermediates);

		String textLinear = MessageBundle.getText(DigesterUnit.class,
				"radioButtonLinear.text");
		String tooltipLinear = MessageBundle.getText(DigesterUnit.class,
				"radioButtonLinear.tooltip");
		linearButton.setText(textLinear);
		linearButton.setToolTipText(tooltipLinear);

		String textLinearBytes = MessageBundle.getText(DigesterUnit.class,
				"labelLinearBytes.text");
		String tooltipLinearBytes = MessageBundle.getText(DigesterUnit.class,
				"labelLinearBytes.tooltip");
		linearBytesLabel.setText(textLinearBytes);
		linearBytesLabel.setToolTipText(tooltipLinearBytes);

		String textLinearBytesField = MessageBundle.getText(DigesterUnit.class,
				"textFieldLinearBytes.text");
		String tooltipLinearBytesField = MessageBundle.getText(DigesterUnit.class,
				"textFieldLinearBytes.tooltip");
		linearBytesField.setText(textLinearBytesField);
		linearBytesField.setToolTipText(tooltipLinearBytesField);

		String textLinearMax = MessageBundle.getText(DigesterUnit.class,
				"labelLinearMax.text");
		String tooltipLinearMax = MessageBundle.getText(DigesterUnit.class,
				"labelLinearMax.tooltip");
		linearMaxLabel.setText(textLinearMax);
		linearMaxLabel.setToolTipText(tooltipLinearMax);

		String textLinearMaxField = MessageBundle.getText(DigesterUnit.class,
				"textFieldLinearMax.text");
		String tooltipLinearMaxField = MessageBundle.getText(DigesterUnit.class,
				"textFieldLinearMax.tooltip");
		linearMaxField.setText(textLinearMaxField);
		linearMaxField.setToolTipText(tooltipLinearMaxField);

		String textExponential = MessageBundle.getText(DigesterUnit.class,
				"radioButtonExponential.text");
		String tooltipExponential = MessageBundle.getText(DigesterUnit.class,
				"radioButtonExponential.tooltip");
		exponentialButton.setText(textExponential);
		exponentialButton.setToolTipText(tooltipExponential);

		String textExpStarting = MessageBundle.getText(DigesterUnit.class,
				"labelExpStarting.text");
		String tooltipExpStarting = MessageBundle.getText(DigesterUnit.class,
				"labelExpStarting.tooltip");
		expStartingLabel.setText(textExpStarting);
		expStartingLabel.setToolTipText(tooltipExpStarting);

		String tooltipExpStartingCombo = MessageBundle.getText(DigesterUnit.class,
				"comboBoxExpStarting.tooltip");
		expStartingCombo.setToolTipText(tooltipExpStartingCombo);

		String textExpMax = MessageBundle.getText(DigesterUnit.class,
				"labelExpMax.text");
		String tooltipExpMax = MessageBundle.getText(DigesterUnit.class,
				"labelExpMax.tooltip");
		expMaxLabel.setText(textExpMax);
		expMaxLabel.setToolTipText(tooltipExpMax);

		String textExpMaxField = MessageBundle.getText(DigesterUnit.class,
				"textFieldExpMax.text");
		String tooltipExpMaxField = MessageBundle.getText(DigesterUnit.class,
				"textFieldExpMax.tooltip");
		expMaxField.setText(textExpMaxField);
		expMaxField.setToolTipText(tooltipExpMaxField);

		// Gives the four row labels one common size so the fields after them line up.
		LayoutUtils.alignSizes(new Component[] { linearBytesLabel, linearMaxLabel,
				expStartingLabel, expMaxLabel });

		// Listeners are attached only after the texts above are set, so those setText calls never
		// trigger updateState.
		noIntermediatesButton.addItemListener(this);
		linearButton.addItemListener(this);
		exponentialButton.addItemListener(this);

		linearBytesField.getDocument().addDocumentListener(this);
		linearMaxField.getDocument().addDocumentListener(this);
		expMaxField.getDocument().addDocumentListener(this);

		// setSelectedItem below matches against these exact strings, so "8K" has to stay in the
		// list to become the default.
		expStartingCombo.addItem("1K");
		expStartingCombo.addItem("2K");
		expStartingCombo.addItem("4K");
		expStartingCombo.addItem("8K");
		expStartingCombo.addItem("16K");
		expStartingCombo.addItem("32K");
		expStartingCombo.addItem("64K");
		expStartingCombo.addItem("128K");
		expStartingCombo.addItem("256K");
		expStartingCombo.addItem("512K");

		expStartingCombo.setSelectedItem("8K");
	}

	public String getTitle() {
		return MessageBundle.getText(IntermediateDigestPanel.class, "TITLE");
	}

	public String getOverview() {
		return MessageBundle.getText(IntermediateDigestPanel.class, "OVERVIEW_TEXT");
	}

	/**
	 * Cast to ImageIcon, like the wizard's own icon from the same resource.
	 */
	public ImageIcon getIcon() {
		return (ImageIcon) ResourceCache.getInstance().get((Object) ICON_URL.toString());
	}

	public Component getComponent() {
		return this;
	}

	/**
	 * Needed before updateState does any work; it gives the step access to the wizard's Next and
	 * Finish buttons.
	 */
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * Re-runs validation so the buttons match the current fields.
	 */
	public void refresh() {
		updateState();
	}

	/**
	 * Enables the fields of the selected mode, marks invalid input and
	 * updates the wizard buttons accordingly.
	 */
	private void updateState() {
		// Without a wizard there are no buttons to update, so nothing is enabled, disabled or
		// checked, e.g. while the constructor fills the fields.
		if (wizard == null) {
			return;
		}

		// A mode's inputs are usable only while its radio button is selected; with no
		// intermediates selected, all four are disabled.
		linearBytesField.setEnabled(linearButton.isSelected());
		linearMaxField.setEnabled(linearButton.isSelected());
		expStartingCombo.setEnabled(exponentialButton.isSelected());
		expMaxField.setEnabled(exponentialButton.isSelected());

		// Each checked field is reset to this colour first, so a field that has been corrected
		// since the last call loses its pink.
		Color defColor = UIManager.getDefaults().getColor("TextField.background");

		// Set by any failing check; it alone decides whether Finish is enabled.
		boolean hasInvalidField = false;

		if (linearButton.isSelected()) {
			String bytes = linearBytesField.getText();
			linearBytesField.setBackground(defColor);

			// The byte interval is required in linear mode. Any exception from
			// CommonUtils.parseSize marks the field invalid, whatever the input was.
			try {
				CommonUtils.parseSize(bytes);
			} catch (Exception exc) {
				hasInvalidField = true;
				linearBytesField.setOpaque(true);
				linearBytesField.setBackground(Color.PINK);
			}
			
			// The linear maximum is optional: blank or whitespace passes, otherwise the trimmed
			// text must parse as an int, e.g. " 5 " passes and "5x" fails.
			String max = linearMaxField.getText();
			linearMaxField.setBackground(defColor);
			if (!max.trim().isEmpty()) {
				try {
					Integer.parseInt(max.trim());
				} catch (Exception exc) {
					hasInvalidField = true;
					linearMaxField.setOpaque(true);
					linearMaxField.setBackground(Color.PINK);
				}
			}
		} else if (exponentialButton.isSelected()) {
			String max = expMaxField.getText();
			expMaxField.setBackground(defColor);
			if (!max.trim().isEmpty()) {
				try {
					Integer.parseInt(max.trim());
				} catch (Exception exc) {
					hasInvalidField = true;
					expMaxField.setOpaque(true);
					expMaxField.setBackground(Color.PINK);
				}
			}
		}

		// This step has no successor, so Next stays off, and Finish is on only when no field was
		// marked pink.
		wizard.setNextEnabled(false);
		wizard.setFinishEnabled(!hasInvalidField);
	}

	/**
	 * Entering or leaving the step needs no work; validation runs from the listeners and from
	 * refresh.
	 */
	public void onEnter() {
		// nothing
	}

	public void onLeave() {
		// nothing
	}

	public void onFinish() {
		// nothing
	}

	/**
	 * The step ends the chain, so any step passed in is dropped.
	 */
	public void setNextStep(WizardStep nextStep) {
		// no next step, ignore
	}

	public WizardStep getNextStep() {
		// no next step
		return null;
	}

	/**
	 * Returns null rather than an empty array.
	 */
	public WizardStep[] getChildSteps() {
		// no children
		return null;
	}

	/**
	 * The keys match the component names set in buildUi.
	 * GenerateWizard copies these entries into the final settings.
	 */
	public Settings getSettings() {

		Settings params = new Settings();

		params.put("radioButtonNoIntermediates", noIntermediatesButton.isSelected());
		params.put("radioButtonLinear", linearButton.isSelected());
		params.put("radioButtonExponential", exponentialButton.isSelected());

		params.put("textFieldLinearBytes", linearBytesField.getText());
		params.put("textFieldLinearMax", linearMaxField.getText());
		// The stored value is the selected label string, e.g. "8K", not a byte count.
		params.put("comboBoxExpStarting", expStartingCombo.getSelectedItem());
		params.put("textFieldExpMax", expMaxField.getText());

		return params;
	}

	/**
	 * Each button is set from its flag; e.g. EXPONENTIAL_MODE (8) gives 8&2=0, 8&4=0 and 8&8=8, so
	 * only the exponential button is selected. In a ButtonGroup, setSelected(false) does not clear
	 * a selected button, so a mask with no flag keeps the current choice and one with several
	 * flags keeps the last one set.
	 */
	public void setModes(int modes) {
		noIntermediatesButton.setSelected((modes & NO_INTERMEDIATES) == NO_INTERMEDIATES);
		linearButton.setSelected((modes & LINEAR_MODE) == LINEAR_MODE);
		exponentialButton.setSelected((modes & EXPONENTIAL_MODE) == EXPONENTIAL_MODE);
	}

	/**
	 * Replaces the default 15-pixel padding set in buildUi.
	 */
	public void setSurroundBorder(EmptyBorder border) {
		surroundPanel.setBorder(border);
	}

	/**
	 * A fresh GridLayout with the same 7 rows and 1 column keeps the seven children in order and
	 * changes only the vertical gap.
	 */
	public void setRowGap(int gap) {
		mainPanel.setLayout(new GridLayout(7, 1, 0, gap));
	}

	/**
	 * Keys equal the component names from buildUi, so saved settings line up with getSettings
	 * entries; storeUnit writes the same seven keys.
	 */
	public void configureUnit(String id, Settings params) {

		SettingsUtils.configureComponent(id, params, linearButton, "radioButtonLinear");
		SettingsUtils.configureComponent(id, params, noIntermediatesButton, "radioButtonNoIntermediates");
		SettingsUtils.configureComponent(id, params, exponentialButton, "radioButtonExponential");
		SettingsUtils.configureComponent(id, params, linearBytesField, "textFieldLinearBytes");
		SettingsUtils.configureComponent(id, params, linearMaxField, "textFieldLinearMax");
		SettingsUtils.configureComponent(id, params, expStartingCombo, "comboBoxExpStarting");
		SettingsUtils.configureComponent(id, params, expMaxField, "textFieldExpMax");
	}

	public void storeUnit(String id, Settings params) {

		SettingsUtils.storeComponent(id, params, linearButton, "radioButtonLinear");
		SettingsUtils.storeComponent(id, params, noIntermediatesButton, "radioButtonNoIntermediates");
		SettingsUtils.storeComponent(id, params, exponentialButton, "radioButtonExponential");
		SettingsUtils.storeComponent(id, params, linearBytesField, "textFieldLinearBytes");
		SettingsUtils.storeComponent(id, params, linearMaxField, "textFieldLinearMax");
		SettingsUtils.storeComponent(id, params, expStartingCombo, "comboBoxExpStarting");
		SettingsUtils.storeComponent(id, params, expMaxField, "textFieldExpMax");
	}

	public void unitRegistered(SettingsManager manager, String name) {
		// nothing
	}

	public void unitUnregistered(SettingsManager manager, String name) {
		// nothing
	}

	/**
	 * Creates every component, nests them as scroll pane, then surroundPanel, then mainPanel, and
	 * names each input with the key used for settings.
	 */
	private void buildUi() {

		JScrollPane scrollPane = new JScrollPane();
		surroundPanel = new JPanel();
		mainPanel = new JPanel();
		noIntermediatesButton = new JRadioButton();
		linearButton = new JRadioButton();
		JPanel panel1 = new JPanel();
		linearBytesLabel = new JLabel();
		linearBytesField = new JTextField();
		JPanel panel2 = new JPanel();
		linearMaxLabel = new JLabel();
		linearMaxField = new JTextField();
		exponentialButton = new JRadioButton();
		JPanel panel3 = new JPanel();
		expStartingLabel = new JLabel();
		expStartingCombo = new JComboBox<Object>();
		JPanel panel4 = new JPanel();
		expMaxLabel = new JLabel();
		expMaxField = new JTextField();

		//======== this ========
		setBorder(null);
		setName("this");
		setLayout(new BorderLayout());

		//======== scrollPane ========
		{
			// The scroll pane lets the rows scroll when the wizard is shorter than the step.
			scrollPane.setViewportBorder(null);
			scrollPane.setBorder(null);
			scrollPane.setName("scrollPane");

			//======== surroundPanel ========
			{
				surroundPanel.setBorder(new EmptyBorder(15, 15, 15, 15));
				surroundPanel.setName("panelSurrounder");
				surroundPanel.setLayout(new BorderLayout());

				//======== mainPanel ========
				{
					mainPanel.setBorder(null);
					mainPanel.setName("panelMain");
					// Seven rows: the three radio buttons plus the four field rows, in the order
					// they are added below.
					mainPanel.setLayout(new GridLayout(7, 1, 0, 10));

					//---- noIntermediatesButton ----
					noIntermediatesButton.setText("No intermediates");
					noIntermediatesButton.setName("radioButtonNoIntermediates");
					mainPanel.add(noIntermediatesButton);

					//---- linearButton ----
					linearButton.setText("Linear mode");
					linearButton.setName("radioButtonLinear");
					mainPanel.add(linearButton);

					//======== panel1 ========
					{
						panel1.setName("panel1");
						// Columns are a 10-pixel indent under the radio button, the label, the
						// field at preferred width, and a filler that takes the extra width; the
						// single row fills the height.
						panel1.setLayout(new TableLayout(new double[][] {
							{10, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
							{TableLayoutConstants.FILL}}));
						((TableLayout)panel1.getLayout()).setHGap(5);

						//---- linearBytesLabel ----
						linearBytesLabel.setText("Create every");
						linearBytesLabel.setName("labelLinearBytes");
						panel1.add(linearBytesLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

						//---- linearBytesField ----
						linearBytesField.setColumns(8);
						// Default interval that updateState passes to CommonUtils.parseSize.
						linearBytesField.setText("10M");
						linearBytesField.setToolTipText("<html>\nCreate intermediate digests for digester XML files for faster error detection.<br>\nPlease specify a byte range after which an intermediate digest is stored.<br>\nYou can use abbreviations like 10M to store intermediate digests every 10 MB.<br>\nThe possible values are (K)ilobytes, (M)egabytes, (G)igabytes, (T)erabytes. \n</html>");
						linearBytesField.setName("textFieldLinearBytes");
						panel1.add(linearBytesField, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));
					}
					mainPanel.add(panel1);

					//======== panel2 ========
					{
						panel2.setName("panel2");
						panel2.setLayout(new TableLayout(new double[][] {
							{10, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
							{TableLayoutConstants.FILL}}));
						((TableLayout)panel2.getLayout()).setHGap(5);

						//---- linearMaxLabel ----
						linearMaxLabel.setText("Max digests");
						linearMaxLabel.setName("labelLinearMax");
						panel2.add(linearMaxLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

						//---- linearMaxField ----
						linearMaxField.setColumns(8);
						// Default linear maximum, a whole number as updateState requires.
						linearMaxField.setText("5");
						linearMaxField.setToolTipText("Create a maximum number of intermediates to keep the digester XML files small");
						linearMaxField.setName("textFieldLinearMax");
						panel2.add(linearMaxField, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));
					}
					mainPanel.add(panel2);

					//---- exponentialButton ----
					exponentialButton.setText("Exponential mode");
					exponentialButton.setToolTipText("Store intermediate message digests every 2 pow (s+n), n=0,1,2,... bytes (exponential mode)\n");
					// Exponential is the default mode until setModes or stored settings change it.
					exponentialButton.setSelected(true);
					exponentialButton.setName("radioButtonExponential");
					mainPanel.add(exponentialButton);

					//======== panel3 ========
					{
						panel3.setName("panel3");
						panel3.setLayout(new TableLayout(new double[][] {
							{10, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
							{TableLayoutConstants.FILL}}));
						((TableLayout)panel3.getLayout()).setHGap(5);

						//---- expStartingLabel ----
						expStartingLabel.setText("Starting at");
						expStartingLabel.setName("labelExpStarting");
						panel3.add(expStartingLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

						//---- expStartingCombo ----
						expStartingCombo.setToolTipText("<html>\nA starting position of 8K means that the first intermediate digest be calculated<br>\nat position 8192 (=2 pow 13), the second at 16.384 (=2 pow 14), and so on.<br>\nIt is efficient to detect mismatches as early as possible so more intermediates should<br>\nbe generated for the very first blocks of a (large) target file than for the rest of it.\n</html>\n");
						expStartingCombo.setName("comboBoxExpStarting");
						panel3.add(expStartingCombo, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));
					}
					mainPanel.add(panel3);

					//======== panel4 ========
					{
						panel4.setName("panel4");
						panel4.setLayout(new TableLayout(new double[][] {
							{10, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL},
							{TableLayoutConstants.FILL}}));
						((TableLayout)panel4.getLayout()).setHGap(5);

						//---- expMaxLabel ----
						expMaxLabel.setText("Max digests");
						expMaxLabel.setName("labelExpMax");
						panel4.add(expMaxLabel, new TableLayoutConstraints(1, 0, 1, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));

						//---- expMaxField ----
						expMaxField.setColumns(8);
						// Left empty by default, and updateState accepts a blank value.
						expMaxField.setToolTipText("Create a maximum number of intermediates to keep the digester XML files small");
						expMaxField.setName("textFieldExpMax");
						panel4.add(expMaxField, new TableLayoutConstraints(2, 0, 2, 0, TableLayoutConstants.FULL, TableLayoutConstants.FULL));
					}
					mainPanel.add(panel4);
				}
				// NORTH keeps the rows at their preferred height instead of stretching them over
				// the whole view.
				surroundPanel.add(mainPanel, BorderLayout.NORTH);
			}
			scrollPane.setViewportView(surroundPanel);
		}
		add(scrollPane, BorderLayout.CENTER);

		//---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		// The group makes the three buttons mutually exclusive, which setModes and updateState
		// rely on.
		buttonGroup1.add(noIntermediatesButton);
		buttonGroup1.add(linearButton);
		buttonGroup1.add(exponentialButton);
	}

	/**
	 * Fires for both the button being deselected and the one being selected, so one switch runs
	 * updateState twice with the same result.
	 */
	public void itemStateChanged(ItemEvent e) {
		updateState();
	}

	/**
	 * Attribute changes do not alter the text, so only inserts and removals trigger validation.
	 */
	public void changedUpdate(DocumentEvent e) {
		// ignore
	}

	public void insertUpdate(DocumentEvent e) {
		updateState();
	}

	public void removeUpdate(DocumentEvent e) {
		updateState();
	}

}

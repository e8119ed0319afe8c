/*
 * A Swing panel that collects file-system search options. It offers a pattern section with
 * exclusive simple and regular-expression modes, case and whole-word boxes, an on-the-fly box and
 * a help button. It also has a target section with files, directories and hidden-entry boxes, plus
 * a search button. The constructor builds the component tree, then wires listeners and calls
 * updateComponentStates. From then on the radio buttons and configureUnit keep the enabled states
 * in step with the chosen mode, and stateChanged keeps at least one target box selected. Callers
 * read the choices through the is/get accessors, or persist them through getSettings,
 * configureUnit and storeUnit, which share the same eight key strings.
 */
package com.lf.commons.search;

import com.lf.commons.config.Settings;
import com.lf.commons.core.Commons;
import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.settings.SettingsReceiver;
import com.lf.commons.settings.SettingsUtils;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with options for searching in the file system.<br><br>Supports internationalization.
 */
public class SearchOptionsPanel
extends JPanel
implements SettingsReceiver, ActionListener, ChangeListener {

//	------------------------------------------------------------------------
//	Fields
//	------------------------------------------------------------------------

	/**Simple pattern mode.*/
	public static final int SIMPLE_MODE  = 1;
	/**Mode for regular expressions pattern.*/
	public static final int REGEX_MODE = 2;

	/**The help context to start help viewer with (if any).*/
	protected String helpId = null;


//	------------------------------------------------------------------------
//	Constructors
//	------------------------------------------------------------------------

	/**
	 * Creates a <code>SearchOptionsPanel</code> object with default configuration.
	 * All UI initializations ready.
	 */
	@I18nTexts({@I18nText(key="TITLE", text="Search")
	,  @I18nText(key="TOOLTIP", text="Allows configuring the file system search")
	,  @I18nText(key="BORDER_PATTERN", text="Pattern Options")
	,  @I18nText(key="BORDER_TARGET", text="Target Options")
	})
    public SearchOptionsPanel() {
    	// Must run first, because every later step dereferences fields it creates. It also sets
    	// the defaults: simple mode, on-the-fly checked, all three targets checked and the search
    	// button disabled.
    	initComponents();

    	// Inside a GUI builder the panel keeps only its built layout with the hard-coded English
    	// texts; no localization, listeners or help lookup are set up.
    	if (Beans.isDesignTime())
			return;

    	Commons.localize(this, SearchOptionsPanel.class);
		// Both titled borders are replaced with new ones whose titles are looked up under the
		// BORDER_PATTERN and BORDER_TARGET keys, superseding the literal English titles set in
		// initComponents.
		patternPanel.setBorder(new TitledBorder(Commons.getText(SearchOptionsPanel.class, "BORDER_PATTERN")));
		targetPanel.setBorder(new TitledBorder(Commons.getText(SearchOptionsPanel.class, "BORDER_TARGET")));
    	// Only the two radio buttons get this panel as ActionListener; a mode click reaches
    	// actionPerformed, which queues updateComponentStates.
    	radioButtonSimple_I18N.addActionListener(this);
    	radioButtonRegex_I18N.addActionListener(this);
    	// The target boxes use a ChangeListener so that stateChanged can undo a deselection that
    	// would leave no target selected.
    	checkBoxFiles_I18N.addChangeListener(this);
    	checkBoxHidden_I18N.addChangeListener(this);
    	checkBoxDirectories_I18N.addChangeListener(this);

 		// setHelpId enables the help button only for a non-null id, so if this lookup yields null
 		// the button stays disabled.
 		setHelpId(Commons.getProperty("COMMONS_HELP_ID_REGEX"));
 		helpButton.addActionListener(this);

		// Syncs enabled states with the defaults: with simple mode selected, case and whole-words
		// are enabled and on-the-fly is disabled.
		updateComponentStates();
    }

//	------------------------------------------------------------------------
//	Methods
//	------------------------------------------------------------------------

    /**
     * Returns the current search mode.
     *
     * @return Search mode:<ul>
     * <li><code>SIMPLE_MODE</code>: Only simple search expression.
     * <li><code>REGEX_MODE</code>: Only regular expression.
     * </ul>
     */
    public int getMode() {
    	// Stays -1 only if neither radio button is selected; the two share a ButtonGroup and
    	// simple starts selected.
    	int mode = -1;
    	if (radioButtonSimple_I18N.isSelected())
    		mode = SIMPLE_MODE;
    	else
    	if (radioButtonRegex_I18N.isSelected())
    		mode = REGEX_MODE;
    	return mode;
    }


    public boolean isOnTheFly() {
    	// Reports the box state even while it is disabled in simple mode, so it is only meaningful
    	// when getMode returns REGEX_MODE.
    	return checkBoxOnTheFly_I18N.isSelected();
    }


   /**
    * Updates all components. Subclasses can override this method in order to
    * customize component states.
    */
    protected void updateComponentStates() {
    	// Disabling only greys a box out and leaves its selection unchanged, so a box checked in
    	// one mode keeps its value after switching.
    	checkBoxOnTheFly_I18N.setEnabled(radioButtonRegex_I18N.isSelected());
    	checkBoxCase_I18N.setEnabled(radioButtonSimple_I18N.isSelected());
    	checkBoxWords_I18N.setEnabled(radioButtonSimple_I18N.isSelected());
    }


	/**
	 * Adds an action listener to the selection components of the panel (radio buttons
	 * and the on-the-fly check box).
	 *
	 * @param listener The ActionListener to add.
	 */
    public void addListener(ActionListener listener) {
    	// The external listener runs during the same event as this panel's own handler, which only
    	// queues updateComponentStates. Enabled states may therefore not be updated yet when the
    	// listener runs, although the radio selection already is.
    	radioButtonSimple_I18N.addActionListener(listener);
    	radioButtonRegex_I18N.addActionListener(listener);
    	checkBoxOnTheFly_I18N.addActionListener(listener);
    }


    /**
     * Like isWholeWords, this reports the box state even while it is disabled in regex mode.
     */
    public boolean isCaseSensitive() {
    	return checkBoxCase_I18N.isSelected();
    }


    public boolean isWholeWords() {
    	return checkBoxWords_I18N.isSelected();
    }


    public boolean isSearchFiles() {
    	// After any user change, stateChanged ensures that at least one of isSearchFiles,
    	// isSearchHidden and isSearchDirectories returns true.
    	return checkBoxFiles_I18N.isSelected();
    }


    public boolean isSearchHidden() {
    	return checkBoxHidden_I18N.isSelected();
    }


    public boolean isSearchDirectories() {
    	return checkBoxDirectories_I18N.isSelected();
    }


    /**
     * Returns the settings of this panel.
     */
	public Settings getSettings() {
		// Takes a snapshot at call time under the same key strings that configureUnit and
		// storeUnit use; the returned object does not follow later UI changes.
		Settings settings = new Settings();
		settings.putBoolean("radioButtonSimple", radioButtonSimple_I18N.isSelected());
		settings.putBoolean("radioButtonRegex", radioButtonRegex_I18N.isSelected());
		settings.putBoolean("checkBoxCase", checkBoxCase_I18N.isSelected());
		settings.putBoolean("checkBoxWords", checkBoxWords_I18N.isSelected());
		settings.putBoolean("checkBoxOnTheFly",checkBoxOnTheFly_I18N.isSelected());
		settings.putBoolean("checkBoxFiles", checkBoxFiles_I18N.isSelected());
		settings.putBoolean("checkBoxDirectories", checkBoxDirectories_I18N.isSelected());
		settings.putBoolean("checkBoxHidden", checkBoxHidden_I18N.isSelected());
		return settings;
	}


   /**
    * Returns the 'search' button of this panel.
    */
    public JButton getSearchButton() {
		// The button starts disabled, and nothing in this class enables it or attaches a listener,
		// so the caller must do both.
		return buttonSearch_I18N;
	}


//	------------------------------------------------------------------------
//	SettingsReceiver
//	------------------------------------------------------------------------

	@Override
	public void configureUnit(String unitName, Settings settings) {
		// Radio buttons and check boxes are restored one by one under fixed keys, in the same
		// order as storeUnit.
		SettingsUtils.configureButton(unitName, settings, radioButtonSimple_I18N, "radioButtonSimple");
		SettingsUtils.configureButton(unitName, settings, checkBoxCase_I18N, "checkBoxCase");
		SettingsUtils.configureButton(unitName, settings, checkBoxWords_I18N, "checkBoxWords");
		SettingsUtils.configureButton(unitName, settings, radioButtonRegex_I18N, "radioButtonRegex");
		SettingsUtils.configureButton(unitName, settings, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");
		SettingsUtils.configureButton(unitName, settings, checkBoxFiles_I18N, "checkBoxFiles");
		SettingsUtils.configureButton(unitName, settings, checkBoxDirectories_I18N, "checkBoxDirectories");
		SettingsUtils.configureButton(unitName, settings, checkBoxHidden_I18N, "checkBoxHidden");
		// Runs directly so the enabled states match the restored mode without waiting for a
		// radio-button click to reach actionPerformed.
		updateComponentStates();
	}


	@Override
	public void storeUnit(String unitName, Settings settings) {
		// Writes the same eight keys that configureUnit reads, so a store-then-configure round
		// trip covers every selectable button; no UI state changes here, so no update follows.
		SettingsUtils.storeButton(unitName, settings, radioButtonSimple_I18N, "radioButtonSimple");
		SettingsUtils.storeButton(unitName, settings, checkBoxCase_I18N, "checkBoxCase");
		SettingsUtils.storeButton(unitName, settings, checkBoxWords_I18N, "checkBoxWords");
		SettingsUtils.storeButton(unitName, settings, radioButtonRegex_I18N, "radioButtonRegex");
		SettingsUtils.storeButton(unitName, settings, checkBoxOnTheFly_I18N, "checkBoxOnTheFly");
		SettingsUtils.storeButton(unitName, settings, checkBoxFiles_I18N, "checkBoxFiles");
		SettingsUtils.storeButton(unitName, settings, checkBoxDirectories_I18N, "checkBoxDirectories");
		SettingsUtils.storeButton(unitName, settings, checkBoxHidden_I18N, "checkBoxHidden");
	}


	/**
	 * Registration and unregistration need no action from this panel.
	 */
	@Override
	public void unitRegistered(SettingsManager manager, String unitName) {}
	@Override
	public void unitUnregistered(SettingsManager manager, String unitName) {}

//	------------------------------------------------------------------------
//	Help
//	------------------------------------------------------------------------

	public void setHelpId(String id) {
		helpId = id;
		// A null id disables the button, so a click can never reach Commons.showHelp with a null
		// id through actionPerformed.
		helpButton.setEnabled(helpId != null);
	}


// ------------------------------------------------------------------------
// Component Initialization
// ------------------------------------------------------------------------

    /**
     * Creates and initializes all components.
     */
    private void initComponents() {
        // panel3, label1, panel1, toolBar, panel4 and panel7 are locals reachable only through the
        // component tree; only the fields are touched after construction.
        patternPanel = new JPanel();
        JPanel panel3 = new JPanel();
        radioButtonSimple_I18N = new JRadioButton();
        JLabel label1 = new JLabel();
        checkBoxCase_I18N = new JCheckBox();
        checkBoxWords_I18N = new JCheckBox();
        JPanel panel1 = new JPanel();
        radioButtonRegex_I18N = new JRadioButton();
        JToolBar toolBar = new JToolBar();
        helpButton = new JButton();
        checkBoxOnTheFly_I18N = new JCheckBox();
        targetPanel = new JPanel();
        JPanel panel4 = new JPanel();
        checkBoxFiles_I18N = new JCheckBox();
        checkBoxDirectories_I18N = new JCheckBox();
        checkBoxHidden_I18N = new JCheckBox();
        JPanel panel7 = new JPanel();
        buttonSearch_I18N = new JButton();

        //======== this ========
        setName("this");
        // One fill column and four rows: pattern panel, target panel, an empty FILL row that
        // absorbs extra height and pushes the search row to the bottom, then the search row.
        setLayout(new TableLayout(new double[][] {
        	/* columns */

        	{TableLayout.FILL},

            /*   rows   */

            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED}}));
        ((TableLayout)getLayout()).setVGap(5);

        //======== patternPanel ========
        {
            patternPanel.setBorder(new TitledBorder(null, "Pattern Options", TitledBorder.LEADING, TitledBorder.TOP));
            patternPanel.setName("panelPattern");
            // Column 0 holds a margin panel, column 1 an indent, column 2 the boxes and column 3
            // spare space. Rows 0–2 hold simple mode, case and words, row 3 is a fixed 10-pixel
            // gap, row 4 holds the regex row and row 5 holds on-the-fly.
            patternPanel.setLayout(new TableLayout(new double[][] {
            	/* columns */

            	{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},

                /*   rows   */

                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

            //======== panel3 ========
            {
                // The empty panel has 3 pixels of border on each side, giving a 6-pixel left
                // margin across all six rows it spans.
                panel3.setBorder(new EmptyBorder(0, 3, 0, 3));
                panel3.setName("panel3");
                panel3.setLayout(new BorderLayout());
            }
            patternPanel.add(panel3, new TableLayoutConstraints(0, 0, 0, 5, TableLayout.FULL, TableLayout.FULL));

            //---- radioButtonSimple ----
            radioButtonSimple_I18N.setText("Simple search");
            radioButtonSimple_I18N.setSelected(true);
            radioButtonSimple_I18N.setToolTipText("The pattern is searched directly (no wildcards)");
            radioButtonSimple_I18N.setName("radioButtonSimple_I18N");
            // Spans columns 1–2, so the radio label starts left of the indented boxes below it.
            patternPanel.add(radioButtonSimple_I18N, new TableLayoutConstraints(1, 0, 2, 0, TableLayout.LEFT, TableLayout.FULL));

            //---- label1 ----
            label1.setText("      ");
            // Six spaces give column 1 its preferred width, which indents the case and words boxes
            // under the simple radio button.
            label1.setName("label1");
            patternPanel.add(label1, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.FULL, TableLayout.FULL));

            //---- checkBoxCase ----
            checkBoxCase_I18N.setText("Case sensitive");
            checkBoxCase_I18N.setToolTipText("The case of the search pattern elements matters");
            checkBoxCase_I18N.setName("checkBoxCase_I18N");
            patternPanel.add(checkBoxCase_I18N, new TableLayoutConstraints(2, 1, 2, 1, TableLayout.LEFT, TableLayout.FULL));

            //---- checkBoxWords ----
            checkBoxWords_I18N.setText("Whole words only");
            checkBoxWords_I18N.setToolTipText("The search concentrates on the whole words of the pattern only (OR)");
            checkBoxWords_I18N.setName("checkBoxWords_I18N");
            patternPanel.add(checkBoxWords_I18N, new TableLayoutConstraints(2, 2, 2, 2, TableLayout.LEFT, TableLayout.FULL));

            //======== panel1 ========
            {
                panel1.setName("panel1");
                // The regex radio spans columns 0–1 and the toolbar sits in column 2, placing the
                // help icon right after the radio label.
                panel1.setLayout(new TableLayout(new double[][] {
                	/* columns */

                	{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},

                    /*   rows   */

                    {TableLayout.PREFERRED}}));

                //---- radioButtonRegex ----
                radioButtonRegex_I18N.setText("Regular expressions");
                radioButtonRegex_I18N.setToolTipText("Search patterns must be valid regular expressions");
                radioButtonRegex_I18N.setName("radioButtonRegex_I18N");
                panel1.add(radioButtonRegex_I18N, new TableLayoutConstraints(0, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

                //======== toolBar ========
                {
                    toolBar.setFloatable(false);
                    toolBar.setName("toolBar");

                    //---- helpButton ----
                    helpButton.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
                    // Stays disabled until setHelpId receives a non-null id.
                    helpButton.setEnabled(false);
                    helpButton.setName("buttonHelp");
                    toolBar.add(helpButton);
                }
                panel1.add(toolBar, new TableLayoutConstraints(2, 0, 2, 0, TableLayout.FULL, TableLayout.FULL));
            }
            // Spans columns 1–3 of row 4, so the regex row lines up with the simple radio above
            // it.
            patternPanel.add(panel1, new TableLayoutConstraints(1, 4, 3, 4, TableLayout.FULL, TableLayout.FULL));

            //---- checkBoxOnTheFly_I18N ----
            checkBoxOnTheFly_I18N.setText("Check on-the-fly");
            checkBoxOnTheFly_I18N.setToolTipText("The pattern is checked on-the-fly while it is entered");
            // Selected by default but disabled until regex mode is chosen.
            checkBoxOnTheFly_I18N.setSelected(true);
            checkBoxOnTheFly_I18N.setName("checkBoxOnTheFly_I18N");
            patternPanel.add(checkBoxOnTheFly_I18N, new TableLayoutConstraints(2, 5, 2, 5, TableLayout.LEFT, TableLayout.FULL));
        }
        add(patternPanel, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.FULL));

        //======== targetPanel ========
        {
            targetPanel.setBorder(new TitledBorder(null, "Target Options", TitledBorder.LEADING, TitledBorder.TOP));
            targetPanel.setName("panelTarget");
            // Uses the same column scheme as the pattern panel, with one row per target box.
            targetPanel.setLayout(new TableLayout(new double[][] {
            	/* columns */

            	{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},

                /*   rows   */

                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

            //======== panel4 ========
            {
                panel4.setBorder(new EmptyBorder(0, 3, 0, 3));
                panel4.setName("panel4");
                panel4.setLayout(new BorderLayout());
            }
            // Mirrors panel3: the same 3-pixel margin spanning all three rows.
            targetPanel.add(panel4, new TableLayoutConstraints(0, 0, 0, 2, TableLayout.FULL, TableLayout.FULL));

            //---- checkBoxFiles ----
            checkBoxFiles_I18N.setText("Files");
            checkBoxFiles_I18N.setToolTipText("Search for files?");
            // Files, directories and hidden entries all start selected, so the at-least-one-target
            // rule holds from the start.
            checkBoxFiles_I18N.setSelected(true);
            checkBoxFiles_I18N.setName("checkBoxFiles_I18N");
            targetPanel.add(checkBoxFiles_I18N, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.LEFT, TableLayout.FULL));

            //---- checkBoxDirectories ----
            checkBoxDirectories_I18N.setText("Directories");
            checkBoxDirectories_I18N.setToolTipText("Search for directories?");
            checkBoxDirectories_I18N.setSelected(true);
            checkBoxDirectories_I18N.setName("checkBoxDirectories_I18N");
            targetPanel.add(checkBoxDirectories_I18N, new TableLayoutConstraints(1, 1, 1, 1, TableLayout.LEFT, TableLayout.FULL));

            //---- checkBoxHidden ----
            checkBoxHidden_I18N.setText("Hidden entries");
            checkBoxHidden_I18N.setToolTipText("Search for hidden entries?");
            checkBoxHidden_I18N.setSelected(true);
            checkBoxHidden_I18N.setName("checkBoxHidden_I18N");
            targetPanel.add(checkBoxHidden_I18N, new TableLayoutConstraints(1, 2, 1, 2, TableLayout.LEFT, TableLayout.FULL));
        }
        add(targetPanel, new TableLayoutConstraints(0, 1, 0, 1, TableLayout.FULL, TableLayout.FULL));

        //======== panel7 ========
        {
            panel7.setName("panel7");
            // Left flow layout keeps the search button at its preferred size, aligned left.
            panel7.setLayout(new FlowLayout(FlowLayout.LEFT));

            //---- buttonSearch ----
            buttonSearch_I18N.setText("Search");
            // Disabled at creation; only a caller holding getSearchButton can enable it.
            buttonSearch_I18N.setEnabled(false);
            buttonSearch_I18N.setToolTipText("Starts searching if a valid pattern is specified in the file system view");
            buttonSearch_I18N.setName("buttonSearch_I18N");
            panel7.add(buttonSearch_I18N);
        }
        add(panel7, new TableLayoutConstraints(0, 3, 0, 3, TableLayout.FULL, TableLayout.FULL));

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        // The group makes the two modes mutually exclusive; the local variable can go out of scope
        // because the buttons' models keep a reference to the group.
        buttonGroup1.add(radioButtonSimple_I18N);
        buttonGroup1.add(radioButtonRegex_I18N);
    }


    @Override
    public void actionPerformed(ActionEvent event) {
	  	// The help button opens help for the current helpId; any other source here is a radio
	  	// button, whose update is queued so it runs after the click's event processing has
	  	// finished.
	  	if (event.getSource() == helpButton)
    		Commons.showHelp(helpId);
	  	else
    		SwingUtilities.invokeLater( () -> updateComponentStates());
    }


	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		// Runs on every model change, including rollover and press, but it only looks at
		// selection. If deselecting the source would leave all three targets off, the source is
		// reselected. For example, with files and hidden off, unchecking directories turns it back
		// on; that setSelected fires a second event whose check fails, so there is no loop.
		if (source == checkBoxFiles_I18N) {
			if (!checkBoxFiles_I18N.isSelected() && !checkBoxHidden_I18N.isSelected() && !checkBoxDirectories_I18N.isSelected())
				checkBoxFiles_I18N.setSelected(true);
		} else
		if (source == checkBoxHidden_I18N) {
			if (!checkBoxHidden_I18N.isSelected() && !checkBoxFiles_I18N.isSelected() && !checkBoxDirectories_I18N.isSelected())
				checkBoxHidden_I18N.setSelected(true);
		} else
		if (source == checkBoxDirectories_I18N) {
			if (!checkBoxDirectories_I18N.isSelected() && !checkBoxFiles_I18N.isSelected() && !checkBoxHidden_I18N.isSelected())
				checkBoxDirectories_I18N.setSelected(true);
		}
	}

//========================================================================
//Variables
//========================================================================

	private JButton helpButton;					//!I18N
	/**
	 * Assigned only in initComponents, which the constructor calls before any other code reads
	 * these fields.
	 */
	private JCheckBox checkBoxHidden_I18N;		//!I18N
	private JCheckBox checkBoxOnTheFly_I18N;	//!I18N
	private JCheckBox checkBoxWords_I18N;		//!I18N
	private JCheckBox checkBoxFiles_I18N;		//!I18N
	private JPanel targetPanel;
	private JPanel patternPanel;
	private JRadioButton radioButtonRegex_I18N;	//!I18N
	private JCheckBox checkBoxCase_I18N;		//!I18N
	private JButton buttonSearch_I18N;			//!I18N
	private JRadioButton radioButtonSimple_I18N;//!I18N
	private JCheckBox checkBoxDirectories_I18N;	//!I18N
  
//========================================================================
}

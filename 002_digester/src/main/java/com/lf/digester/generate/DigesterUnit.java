/*
 * Shows the generate options as a form plus a signing-key panel and a template name, with Generate
 * and Refresh buttons that open the generate task dialog. DEFAULTS drives every option: the form
 * reads them from the values Properties under "Generate.<option>", and getSettings writes the form
 * back there before turning each option into a Settings entry. Boolean defaults become Boolean
 * values; all others stay text. configureUnit and storeUnit save and restore these options as a
 * named template, and the template name decides which stored keys they use.
 */
package com.lf.digester.generate;

import com.lf.commons.config.Settings;
import com.lf.commons.gui.options.TitledOptions;
import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;
import com.lf.commons.registry.RegisteredUnit;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.settings.SettingsReceiver;
import com.lf.commons.ui.DesktopWindow;
import com.lf.commons.ui.filemanager.FileManagerView;
import com.lf.digester.core.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The generate options window: the settings of the generate task (algorithms, extensions, the
 * digest files to write, the XML and PGP options, intermediates), the signing keys and the name
 * of the template, with the buttons Generate and Refresh. It is the unit "GenerateOptions".
 */
public class DigesterUnit extends JPanel implements DesktopWindow, RegisteredUnit, SettingsReceiver
{
  /** The options and their defaults */
  static final Object[][] DEFAULTS = {
    {"checkBoxMD2", false}, {"checkBoxMD4", false}, {"checkBoxMD5", true}, {"checkBoxRIPEMD128", false},
    {"checkBoxRIPEMD160", false}, {"checkBoxRIPEMD256", false}, {"checkBoxRIPEMD320", false}, {"checkBoxSHA1", false},
    {"checkBoxSHA224", false}, {"checkBoxSHA256", false}, {"checkBoxSHA384", false}, {"checkBoxSHA512", false},
    {"checkBoxTiger", false}, {"checkBoxWhirlpool", false},
    {"textFieldMD2", ".md2"}, {"textFieldMD4", ".md4"}, {"textFieldMD5", ".md5"}, {"textFieldRIPEMD128", ".rip128"},
    {"textFieldRIPEMD160", ".rip160"}, {"textFieldRIPEMD256", ".rip256"}, {"textFieldRIPEMD320", ".rip320"},
    {"textFieldSHA1", ".sha"}, {"textFieldSHA224", ".sha224"}, {"textFieldSHA256", ".sha256"}, {"textFieldSHA384", ".sha384"},
    {"textFieldSHA512", ".sha512"}, {"textFieldTiger", ".tiger"}, {"textFieldWhirlpool", ".wpool"},
    {"radioButtonFiles", true}, {"radioButtonNoFiles", false}, {"checkBoxGNUTarget", true}, {"checkBoxGNUDir", false},
    {"checkBoxBSDTarget", false}, {"checkBoxBSDDir", false}, {"checkBoxPGPTarget", false}, {"checkBoxXMLTarget", false},
    {"checkBoxXMLDir", false}, {"checkBoxOverwrite", false}, {"checkBoxTimestamp", false}, {"checkBoxResults", false},
    {"textFieldSummary", "summary"}, {"textFieldInclude", ""}, {"textFieldIgnore", ""}, {"checkBoxIgnoreDigests", true},
    {"checkBoxSubdirs", false}, {"checkBoxVerbose", false}, {"comboBoxHexCase", "lower"},
    {"radioButtonPGPASCII", true}, {"radioButtonPGPBinary", false}, {"textFieldPGPExtension", ".asc"},
    {"textFieldPGPVersion", ""}, {"textFieldXMLExtension", ".digest"}, {"textFieldXMLComment", ""}, {"comboBoxDigestFormat", "hex"},
    {"checkBoxAbsPath", false}, {"checkBoxURL", false}, {"textFieldURL", ""}, {"checkBoxXMLPGP", false},
    {"checkBoxXMLPGPID", false}, {"checkBoxXMLPGPName", false}, {"checkBoxXMLPGPeMail", false}, {"checkBoxXMLPGPURL", false},
    {"radioButtonNoIntermediates", true}, {"radioButtonLinear", false}, {"radioButtonExponential", false},
    {"textFieldLinearBytes", "10M"}, {"textFieldLinearMax", "5"}, {"comboBoxExpStarting", "8K"}, {"textFieldExpMax", "5"}
  };

  /**
   * Holds every option as text under "Generate.<option>", for example "Generate.checkBoxMD5" =
   * "true". The form loads from it and saves into it, so it always reflects the latest form state
   * after a save.
   */
  private final Properties values = new Properties();
  private final TitledOptions form = new TitledOptions();
  private final KeyUrlPanel keys = new KeyUrlPanel();
  private final JTextField templateName = new JTextField("default", 15);
  public final JButton buttonGenerate_I18N = new JButton("Generate");
  public final JButton buttonRefresh_I18N = new JButton("Refresh");

  @I18nTexts(texts = {
      @I18nText(key = "TITLE", text = "Generate Options"),
      @I18nText(key = "COMMENT", text = "Created by %product% %version%"),
      @I18nText(key = "radioButtonFiles.text", text = "Create digest files"),
      @I18nText(key = "radioButtonNoFiles.text", text = "Calculate only, create no files"),
      @I18nText(key = "radioButtonNoIntermediates.text", text = "No intermediate digests"),
      @I18nText(key = "radioButtonNoIntermediates.tooltip", text = "Only the digests of whole files are calculated"),
      @I18nText(key = "radioButtonLinear.text", text = "Linear intermediate digests"),
      @I18nText(key = "radioButtonLinear.tooltip", text = "A digest every n bytes"),
      @I18nText(key = "labelLinearBytes.text", text = "Every"),
      @I18nText(key = "labelLinearBytes.tooltip", text = "Bytes between two intermediate digests, such as 10M"),
      @I18nText(key = "textFieldLinearBytes.text", text = "10M"),
      @I18nText(key = "textFieldLinearBytes.tooltip", text = "Bytes between two intermediate digests, such as 10M"),
      @I18nText(key = "labelLinearMax.text", text = "At most"),
      @I18nText(key = "labelLinearMax.tooltip", text = "The most intermediate digests of a file"),
      @I18nText(key = "textFieldLinearMax.text", text = "5"),
      @I18nText(key = "textFieldLinearMax.tooltip", text = "The most intermediate digests of a file"),
      @I18nText(key = "radioButtonExponential.text", text = "Exponential intermediate digests"),
      @I18nText(key = "radioButtonExponential.tooltip", text = "Digests at a starting byte, then at twice the byte before"),
      @I18nText(key = "labelExpStarting.text", text = "Starting at"),
      @I18nText(key = "labelExpStarting.tooltip", text = "The byte of the first intermediate digest"),
      @I18nText(key = "comboBoxExpStarting.tooltip", text = "The byte of the first intermediate digest"),
      @I18nText(key = "labelExpMax.text", text = "At most"),
      @I18nText(key = "labelExpMax.tooltip", text = "The most intermediate digests of a file"),
      @I18nText(key = "textFieldExpMax.text", text = "5"),
      @I18nText(key = "textFieldExpMax.tooltip", text = "The most intermediate digests of a file") })
  public DigesterUnit()
  {
    super(new BorderLayout());
    setName(MessageBundle.getText(DigesterUnit.class, "TITLE"));
    // Fills values before the form loads: true becomes "true" and ".md5" stays as it is.
    for (Object[] option : DEFAULTS) values.setProperty("Generate." + option[0], String.valueOf(option[1]));
    // Replaces the empty XML comment in DEFAULTS with the product-and-version text.
    values.setProperty("Generate.textFieldXMLComment", defaultComment());
    // Must follow the two steps above, because the form takes its initial state from values.
    form.load("Generate", values);
    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab("Options", new JScrollPane(form));
    tabs.addTab("Keys", keys);
    JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
    top.add(new JLabel("Template"));
    top.add(templateName);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(buttonGenerate_I18N);
    buttons.add(buttonRefresh_I18N);
    // The two buttons share runTask; only Refresh passes refresh = true to the dialog.
    buttonGenerate_I18N.addActionListener(e -> runTask(false));
    buttonRefresh_I18N.addActionListener(e -> runTask(true));
    add(top, BorderLayout.NORTH);
    add(tabs, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    // Fills the key panel with the key pairs the key manager lists at construction time.
    keys.setKeyInfos(MessageBundle.getInstance().getKeyManager().listKeyPairs(null));
  }

  /** The default XML comment: the product and its version */
  public static String defaultComment()
  {
    MessageBundle data = MessageBundle.getInstance();
    // Replaces the product and version placeholders of the COMMENT text with the product name and
    // its version.
    return MessageBundle.getMessage(DigesterUnit.class, "COMMENT", new String[] {"(%product%)", "(%version%)"},
        new String[] {data.getProductName(), data.getProductInfo().getVersion()});
  }

  @Override
  public Component getComponent()
  {
    return this;
  }

  /** The settings of the window, with the signing keys chosen (unit "panelKeys") */
  public Settings getSettings()
  {
    // Pulls the current form state into values first, so the result reflects unsaved edits.
    form.save(values);
    Settings settings = new Settings();
    for (Object[] option : DEFAULTS)
    {
      String text = values.getProperty("Generate." + option[0]);
      // An option whose default is a Boolean is parsed back, so "true" gives TRUE and any other
      // text gives FALSE. All other options stay as strings, for example "10M" for
      // textFieldLinearBytes.
      settings.setValue((String) option[0], (option[1] instanceof Boolean) ? (Object) Boolean.valueOf(text) : text);
    }
    // The chosen keys are stored in the same Settings under the name "panelKeys".
    keys.saveState("panelKeys", settings);
    return settings;
  }

  /** A copy of the settings, as the generate task takes them */
  public Settings createParameters()
  {
    // Built from a fresh getSettings call, so it follows the form at the moment of the call;
    // GenerateActionHandler then changes values on the object it gets back.
    return new Settings(getSettings());
  }

  public String getTemplateName()
  {
    return templateName.getText();
  }

  public KeyUrlPanel getKeyPanel()
  {
    return keys;
  }

  /** Generate and Refresh need at least one algorithm */
  public void updateButtons()
  {
    // Runs getSettings, and so saves the form, on each call; with no algorithm ticked, both
    // buttons are disabled.
    boolean algorithm = !com.lf.digester.check.UrlTypeDetector.getSelectedAlgorithms(getSettings()).isEmpty();
    buttonGenerate_I18N.setEnabled(algorithm);
    buttonRefresh_I18N.setEnabled(algorithm);
  }

  /**
   * Generates (or refreshes) the digest files of the files selected in the file list, signed with
   * the keys selected in the keys panel.
   */
  private void runTask(boolean refresh)
  {
    // Only the first open file manager view is used; with none open, nothing happens.
    DesktopWindow[] views = MessageBundle.getInstance().getMainFrame().getWorkspace().getWindows(FileManagerView.class);
    if (views.length == 0) return;
    // Passes no objects, only the selected files, together with the keys ticked and the URLs of
    // the key panel.
    GenerateTaskDialog.open(((FileManagerView) views[0]).getSelectedFiles(), null, getTemplateName(), createParameters(),
        refresh, keys.getSelectedKeyInfos(), keys.getUrls());
  }

  /**
   * Restores the template last used ("&lt;unit&gt;:template") from its values, kept as
   * "&lt;unit&gt;:&lt;template&gt;.&lt;key&gt;" (as GenerateOptions reads the templates).
   */
  @Override
  public void configureUnit(String unitName, Settings settings)
  {
    // The template name is set first because the prefix below is built from it.
    Object name = settings.getRawValue(unitName + ":template");
    if (name != null) templateName.setText(String.valueOf(name));
    // For example, unit "GenerateOptions" and template "default" give keys like
    // "GenerateOptions:default.checkBoxMD5".
    String prefix = unitName + ":" + getTemplateName() + ".";
    for (Object[] option : DEFAULTS)
    {
      Object stored = settings.getRawValue(prefix + option[0]);
      // An option with no stored value keeps whatever values held before, whether a default or an
      // earlier load.
      if (stored != null) values.setProperty("Generate." + option[0], String.valueOf(stored));
    }
    // Reloads the form so the widgets show the restored values.
    form.load("Generate", values);
    // The key panel state is read from "<prefix>panelKeys", the same key storeUnit writes.
    keys.loadState(prefix + "panelKeys", settings);
  }

  /** Keeps the settings as the template of the name given */
  @Override
  public void storeUnit(String unitName, Settings settings)
  {
    // getSettings also saves the form into values, so the stored template matches what is on
    // screen.
    Settings current = getSettings();
    String prefix = unitName + ":" + getTemplateName() + ".";
    // Every option is stored as text, so Boolean TRUE becomes "true". configureUnit puts that text
    // back into values, where getSettings parses it again.
    for (Object[] option : DEFAULTS) settings.setValue(prefix + option[0], String.valueOf(current.getRawValue((String) option[0])));
    // Records the template name, so the next configureUnit call knows which template's keys to
    // read.
    settings.setValue(unitName + ":template", getTemplateName());
    keys.saveState(prefix + "panelKeys", settings);
  }

  /**
   * Registering the unit needs no action here.
   */
  @Override
  public void unitRegistered(SettingsManager manager, String unitName)
  {
  }

  /**
   * Unregistering the unit needs no action here.
   */
  @Override
  public void unitUnregistered(SettingsManager manager, String unitName)
  {
  }
}

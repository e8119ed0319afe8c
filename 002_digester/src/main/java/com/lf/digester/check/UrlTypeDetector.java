package com.lf.digester.check;

import com.lf.commons.config.Settings;
import com.lf.commons.gui.options.TitledOptions;
import com.lf.commons.registry.RegisteredUnit;
import com.lf.commons.settings.SettingsManager;
import com.lf.commons.settings.SettingsReceiver;
import com.lf.commons.ui.DesktopWindow;
import com.lf.commons.ui.WindowDesktop;
import com.lf.commons.ui.filemanager.FileManagerView;
import com.lf.vfslib.net.VFSUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import org.apache.commons.vfs2.FileObject;

/**
 * The check options: which files are digest files, by the extensions that the options give. As a
 * window (unit "CheckOptions") it shows the options and checks the files selected in the file list.
 */
public class UrlTypeDetector extends JPanel implements DesktopWindow, RegisteredUnit, SettingsReceiver {

  private final WindowDesktop desktop;

  private final Properties values = new Properties();

  private final TitledOptions form = new TitledOptions();

  /**
   * Checks the files selected in the file list.
   */
  final JButton buttonCheck_I18N = new JButton("Check");

  /**
   * Shows the default options on the desktop.
   */
  public UrlTypeDetector(WindowDesktop desktop) {
    super(new BorderLayout());
    this.desktop = desktop;
    setName("Check Options");
    // The unit is "" and the storage is empty, so no ":<key>" is found and every option shows its
    // default.
    showOptions(loadOptions("", new Settings(), true));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(buttonCheck_I18N);
    add(new JScrollPane(form), BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    // The selection is read at click time, not when the button is made.
    buttonCheck_I18N.addActionListener(e -> new CheckMenu(this).openFileCheckWindow(getSelectedFiles()));
    // This Swing timer fires on the event thread every 1000 ms. Nothing holds a reference to it,
    // so it is never stopped.
    new Timer(1000, e -> new RefreshTask(this).run()).start();
  }



  @Override
  public Component getComponent() {
    return this;
  }



  public WindowDesktop getDesktop() {
    return desktop;
  }



  public ImageIcon getIcon() {
    return new ImageIcon(UrlTypeDetector.class.getResource("/com/lf/digester/resource/check_16.png"));
  }



  /**
   * The options as shown.
   */
  public Settings getSettings() {
    form.save(values);
    Settings settings = new Settings();
    for (String name : values.stringPropertyNames()) {
      String text = values.getProperty(name);
      // Only the exact texts "true" and "false" become Booleans; "True" or "yes" stay Strings,
      // which getBoolean may not read as flags.
      boolean flag = text.equals("true") || text.equals("false");
      // The form keys carry the "Check." prefix that showOptions adds; it is cut off here.
      settings.setValue(name.substring("Check.".length()), flag ? (Object) Boolean.valueOf(text) : text);
    }
    return settings;
  }



  /**
   * The digest files among the files and directories, by the options.
   */
  public File[] getFilesToProcess(File[] files) {
    return filterFiles(files, getSettings());
  }



  /**
   * The digest URLs among the URLs and folders, by the options.
   */
  public FileObject[] getObjectsToProcess(FileObject[] objects) {
    return filterUrls(getSettings(), objects);
  }



  /**
   * True for a GNU, BSD or XML digest file; with accepted, only if the options accept its type.
   */
  public boolean isChecksumFile(File file, boolean accepted) {
    int type = detectFileType(file.getPath(), getSettings());
    // Only types 1 (XML) and 2 (GNU/BSD text) count; signatures (3) go to isSignatureFile.
    return file.isFile() && (type == 1 || type == 2) && (!accepted || isAccepted(file.getPath(), getSettings()));
  }



  /**
   * True for a PGP signature file; with accepted, only if the options accept signatures.
   */
  public boolean isSignatureFile(File file, boolean accepted) {
    return file.isFile() && detectFileType(file.getPath(), getSettings()) == 3
        && (!accepted || isAccepted(file.getPath(), getSettings()));
  }



  /**
   * True for a URL of a digest file or signature; with accepted, only if the options accept it.
   */
  public boolean isChecksumObject(FileObject object, boolean accepted) {
    String uri = object.getName().getURI();
    // Any known type counts here, signatures included; only 100 (none) is refused.
    return VFSUtils.isFile(object, false) && detectFileType(uri, getSettings()) != 100
        && (!accepted || isAccepted(uri, getSettings()));
  }



  /**
   * Check is enabled while the file list's selection holds digest files.
   */
  public void updateButtons() {
    // Directories pass the filter, so a selection holding only a directory also enables the
    // button.
    buttonCheck_I18N.setEnabled(getFilesToProcess(getSelectedFiles()).length > 0);
  }



  @Override
  public void configureUnit(String unitName, Settings settings) {
    // Defaults are on, so options missing from storage show their default values.
    showOptions(loadOptions(unitName, settings, true));
  }



  @Override
  public void storeUnit(String unitName, Settings settings) {
    Settings current = getSettings();
    // Each option is stored as "<unitName>:<key>", the form loadOptions reads back.
    for (String key : current.getKeys()) settings.setValue(unitName + ":" + key, current.getRawValue(key));
  }



  @Override
  public void unitRegistered(SettingsManager manager, String unitName) {
  }



  @Override
  public void unitUnregistered(SettingsManager manager, String unitName) {
  }



  private void showOptions(Settings options) {
    // Values are stored as text, with booleans as "true"/"false", which getSettings turns back.
    // Keys not in options keep their earlier values.
    for (String key : options.getKeys()) values.setProperty("Check." + key, String.valueOf(options.getRawValue(key)));
    form.load("Check", values);
  }



  private File[] getSelectedFiles() {
    DesktopWindow[] views = desktop.getWindows(FileManagerView.class);
    // Only the first file manager window is used. With none, the selection is empty.
    return (views.length == 0) ? new File[0] : ((FileManagerView) views[0]).getSelectedFiles();
  }



  /**
   * The settings suffix of each algorithm, its name, and its default extensions.
   */
  static final String[][] ALGORITHMS = {
    {"MD2", "MD2", ".md2"}, {"MD4", "MD4", ".md4"}, {"MD5", "MD5", ".md5"},
    {"RIPEMD128", "RIPEMD128", ".rip128"}, {"RIPEMD160", "RIPEMD160", ".rip160"},
    {"RIPEMD256", "RIPEMD256", ".rip256"}, {"RIPEMD320", "RIPEMD320", ".rip320"},
    {"SHA1", "SHA-1", ".sha .sha1"}, {"SHA224", "SHA-224", ".sha224"}, {"SHA256", "SHA-256", ".sha256"},
    {"SHA384", "SHA-384", ".sha384"}, {"SHA512", "SHA-512", ".sha512"},
    {"Tiger", "Tiger", ".tiger"}, {"Whirlpool", "Whirlpool", ".wpool"}
  };



  /**
   * Returns the algorithm whose extension (setting textField&lt;ALG&gt;) ends the path, or null.
   */
  public static String detectDigests(String path, Settings settings) {
    // Algorithms are tried in array order and the first match wins. If two algorithms share an
    // extension, the earlier one is returned.
    for (String[] algorithm : ALGORITHMS) {
      String extensions = (String) settings.getValue("textField" + algorithm[0], String.class, algorithm[2]);
      if (endsWithOne(path, extensions)) return algorithm[1];
    }
    return null;
  }



  /**
   * Returns the kind of digest file the path names: 1 XML, 2 GNU/BSD text, 3 PGP signature, 100 none.
   */
  public static int detectFileType(String path, Settings settings) {
    // XML is tried before PGP, and both before the algorithms. If ".digest" were also set for MD5,
    // a ".digest" path would still give 1.
    if (endsWithOne(path, (String) settings.getValue("textFieldXMLExtension", String.class, ".digest"))) return 1;
    if (endsWithOne(path, (String) settings.getValue("textFieldPGPExtension", String.class, ".asc .sig"))) return 3;
    return (detectDigests(path, settings) != null) ? 2 : 100;
  }



  /**
   * True if path ends with one of the space-separated extensions.
   */
  static boolean endsWithOne(String path, String extensions) {
    // The list is split on runs of whitespace, and trim prevents an empty first token. Matching is
    // plain and case-sensitive: ".md5" does not match "X.MD5", and an extension given without its
    // dot also matches the end of a name.
    for (String extension : extensions.trim().split("\\s+")) {
      if (!extension.isEmpty() && path.endsWith(extension)) return true;
    }
    return false;
  }


  /**
   * Returns the names of the algorithms selected in the settings (checkBox&lt;ALG&gt;).
   */
  public static Vector getSelectedAlgorithms(Settings settings) {
    Vector algorithms = new Vector(0);
    for (String[] algorithm : ALGORITHMS) {
      if (settings.getBoolean("checkBox" + algorithm[0], false)) algorithms.addElement(algorithm[1]);
    }
    return algorithms;
  }



  /**
   * Returns the extension of the digest files of an algorithm: the first of textField&lt;ALG&gt;.
   */
  public static String getExtension(String algorithmName, Settings settings) {
    for (String[] algorithm : ALGORITHMS) {
      if (algorithm[1].equals(algorithmName)) {
        // Only the first listed extension is returned: the SHA-1 default ".sha .sha1" gives
        // ".sha". A name not in ALGORITHMS gives null.
        return ((String) settings.getValue("textField" + algorithm[0], String.class, algorithm[2])).trim().split("\\s+")[0];
      }
    }
    return null;
  }



  /**
   * Returns the check options of the unit read from the storage (keys "&lt;unit&gt;:&lt;key&gt;"),
   * with the default of each option that is not stored when defaults is set.
   */
  public static Settings loadOptions(String unit, Settings storage, boolean defaults) {
    Vector keys = new Vector(0);
    Vector values = new Vector(0);
    for (String[] algorithm : ALGORITHMS) {
      keys.addElement("textField" + algorithm[0]);
      values.addElement(algorithm[2]);
      keys.addElement("checkBox" + algorithm[0]);
      // Every algorithm is selected by default.
      values.addElement(Boolean.TRUE);
    }
    String[] others = {"textFieldXMLExtension", "textFieldPGPExtension", "checkBoxGNUTarget", "checkBoxBSDTarget",
      "checkBoxXMLExtension", "checkBoxPGPExtension", "checkBoxXMLPGP"};
    Object[] otherValues = {".digest", ".asc .sig", Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE};
    for (int i = 0; i < others.length; i++) {
      keys.addElement(others[i]);
      values.addElement(otherValues[i]);
    }
    Settings options = new Settings();
    for (int i = 0; i < keys.size(); i++) {
      // With defaults off, options that are not stored are left out, so the defaults of the
      // callers' getBoolean and getValue apply.
      Object value = storage.getValue(unit + ":" + keys.get(i), Object.class, defaults ? values.get(i) : null);
      if (value != null) options.setValue((String) keys.get(i), value);
    }
    return options;
  }



  /**
   * Returns the extensions of the digest files that the options do not accept: XML and PGP
   * signatures when unchecked, and with byAlgorithm those of the algorithms not selected.
   */
  public static Vector getExcludedTypes(Settings options, boolean byAlgorithm) {
    Vector excluded = new Vector(0);
    // The default here is true, so a missing checkbox means the type is accepted.
    if (!options.getBoolean("checkBoxXMLExtension", true)) addAll(excluded, options, "textFieldXMLExtension", ".digest");
    if (!options.getBoolean("checkBoxPGPExtension", true)) addAll(excluded, options, "textFieldPGPExtension", ".asc .sig");
    for (String[] algorithm : ALGORITHMS) {
      // When byAlgorithm is false, the loop adds nothing.
      if (byAlgorithm && !options.getBoolean("checkBox" + algorithm[0], true)) {
        addAll(excluded, options, "textField" + algorithm[0], algorithm[2]);
      }
    }
    return excluded;
  }



  /**
   * Returns the extensions of all digest files (of PGP signatures too with signatures).
   */
  public static Vector getExcludedPaths(Settings options, boolean signatures) {
    Vector paths = new Vector(0);
    addAll(paths, options, "textFieldXMLExtension", ".digest");
    if (signatures) addAll(paths, options, "textFieldPGPExtension", ".asc .sig");
    for (String[] algorithm : ALGORITHMS) addAll(paths, options, "textField" + algorithm[0], algorithm[2]);
    return paths;
  }



  /**
   * True if the path ends with one of the extensions.
   */
  public static boolean isExcluded(String path, Vector extensions) {
    for (Object extension : extensions) {
      // Each extension is matched as one whole string, case-sensitively and without splitting, as
      // addAll already split them.
      if (path.endsWith((String) extension)) return true;
    }
    return false;
  }



  /**
   * Keeps the directories and the digest files that the options accept.
   */
  public static File[] filterFiles(File[] files, Settings options) {
    Vector kept = new Vector(0);
    for (File file : files) {
      // Directories are kept without testing their names.
      if (file.isDirectory() || isAccepted(file.getPath(), options)) kept.addElement(file);
    }
    return (File[]) kept.toArray(new File[0]);
  }



  /**
   * Keeps the folders and the digest URLs that the options accept.
   */
  public static FileObject[] filterUrls(Settings options, FileObject[] urls) {
    Vector kept = new Vector(0);
    for (FileObject url : urls) {
      if (VFSUtils.isDirectory(url, false) || isAccepted(url.getName().getURI(), options)) kept.addElement(url);
    }
    return (FileObject[]) kept.toArray(new FileObject[0]);
  }



  static boolean isAccepted(String path, Settings options) {
    // A path must be a known type and not carry an excluded extension. The GNU/BSD target and
    // XMLPGP checkboxes play no part here.
    return detectFileType(path, options) != 100 && !isExcluded(path, getExcludedTypes(options, true));
  }



  private static void addAll(Vector extensions, Settings options, String key, String defaults) {
    for (String extension : ((String) options.getValue(key, String.class, defaults)).trim().split("\\s+")) {
      if (!extension.isEmpty()) extensions.addElement(extension);
    }
  }
}

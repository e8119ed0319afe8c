/*
 * Builds the checksum and signature menus that the file manager shows for a selection of local
 * files or VFS file objects, and turns clicks on those items into background work. Each build call
 * stores the selection in either files or objects and clears the other. It then enables items
 * according to whether the selection is readable and whether the matching settings read from the
 * options unit are non-blank. Every item is wired back to actionPerformed, which hands the event
 * and this menu to a GenerateActionHandler on a new thread. The filter, select and supported hooks
 * of the provider interface return empty arrays here.
 */
package com.lf.digester.generate;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Settings;
import com.lf.commons.i18n.I18nMessage;
import com.lf.commons.i18n.I18nMessages;
import com.lf.commons.pgp.KeyManager;
import com.lf.commons.pgp.PgpKeyUtils;
import com.lf.commons.ui.filemanager.FileMenuProvider;
import com.lf.digester.core.MessageBundle;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

/**
 * Action handler that adds its menu items to the file manager menu.
 */

public class GenerateMenu implements FileMenuProvider, ActionListener {

  /**
   * Options.
   */
  DigesterUnit options = null;

  /**
   * Selected Files.
   */
  File[] files = null;

  /**
   * Selected VFS objects; set by buildObjectMenuItems. buildMenuItems resets it to null, so at
   * most one of files and objects is non-null after a build call.
   */
  FileObject[] objects = null;



  /**
   * Design-time constructor; fails outside of design time.
   */
  @I18nMessages({
    // Default texts for the message keys that the build methods look up through MessageBundle with
    // GenerateMenu.class as the owner.
    @I18nMessage(key = "MENU_GENERATE", text = "Generate Checksum"),
    @I18nMessage(key = "NOOP", text = "No files to be generated"),
    @I18nMessage(key = "ITEM_GENERATE_GNU", text = "Generate GNU File"),
    @I18nMessage(key = "ITEM_GENERATE_BSD", text = "Generate BSD File"),
    @I18nMessage(key = "ITEM_GENERATE_XML", text = "Generate XML File"),
    @I18nMessage(key = "ITEM_CALCULATE_ONLY", text = "Calculate Only"),
    @I18nMessage(key = "MENU_GENERATE_PGP", text = "Generate Signature"),
    @I18nMessage(key = "ITEM_GENERATE_WINDOW", text = "Generate (%template%)"),
    @I18nMessage(key = "ITEM_REFRESH_WINDOW", text = "Refresh (%template%)"),
    @I18nMessage(key = "MENU_GENERATE_", text = "Generate Signature"),
    @I18nMessage(key = "ITEM_GENERATE_PGP_ASCII", text = "Generate ASCII File"),
    @I18nMessage(key = "ITEM_GENERATE_PGP_BINARY", text = "Generate Binary File"),
    @I18nMessage(key = "ITEM_NO_KEYS", text = "<No keys available>")
  })
  public GenerateMenu() throws InstantiationException {
    // Beans.isDesignTime() is only true inside a bean builder, so any runtime use of the
    // no-argument constructor throws and leaves options unset.
    if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
  }



  /**
   * Public constructor.
   */
  public GenerateMenu(DigesterUnit options) {
    // Rejected early because both build methods read settings, template name and button states
    // from options on every call.
    if (options == null) throw new IllegalArgumentException("Options window is required");
    this.options = options;
  }



  /**
   * Build the menu item tree.
   */
  public JMenuItem[] buildMenuItems(File[] files) {
    // Remembers this selection for later clicks; actionPerformed passes this object to the
    // handler, and the object selection is cleared so a stale one is not kept alongside.
    this.files = files;
    this.objects = null;
    boolean readable = true;
    Settings prefs = options.getSettings();
    JMenu generateMenu = new JMenu(MessageBundle.getMessage(GenerateMenu.class, "MENU_GENERATE"));
    // False for a null or empty array, or when any entry is not an existing readable regular file;
    // every file-producing item below is then disabled.
    readable = hasReadableFiles(files);
    String item; String xmlExt; boolean xmlEnabled;
    xmlExt = prefs.get("textFieldXMLExtension", String.class);
    // One XML flag serves every checksum type and every key: it needs a readable selection and a
    // non-blank XML extension setting.
    xmlEnabled = (readable && (xmlExt != null) && !xmlExt.trim().isEmpty());
    String md2 = prefs.get("textFieldMD2", String.class);
    // Pattern for each of the 14 types: GNU and BSD items need a readable selection and a
    // non-blank type setting. For example, if textFieldMD5 is "  " the trimmed value is empty, so
    // MD5 GNU/BSD are disabled. Calc is passed true, so Calculate Only stays enabled even with no
    // selection.
    addChecksumMenu("MD2", generateMenu, (readable && (md2 != null) && !md2.trim().isEmpty()), xmlEnabled, true);
    String md4 = prefs.get("textFieldMD4", String.class);
    addChecksumMenu("MD4", generateMenu, (readable && (md4 != null) && !md4.trim().isEmpty()), xmlEnabled, true);
    String md5 = prefs.get("textFieldMD5", String.class);
    addChecksumMenu("MD5", generateMenu, (readable && (md5 != null) && !md5.trim().isEmpty()), xmlEnabled, true);
    String ripemd128 = prefs.get("textFieldRIPEMD128", String.class);
    addChecksumMenu("RIPEMD128", generateMenu, (readable && (ripemd128 != null) && !ripemd128.trim().isEmpty()), xmlEnabled, true);
    String ripemd160 = prefs.get("textFieldRIPEMD160", String.class);
    addChecksumMenu("RIPEMD160", generateMenu, (readable && (ripemd160 != null) && !ripemd160.trim().isEmpty()), xmlEnabled, true);
    String ripemd256 = prefs.get("textFieldRIPEMD256", String.class);
    addChecksumMenu("RIPEMD256", generateMenu, (readable && (ripemd256 != null) && !ripemd256.trim().isEmpty()), xmlEnabled, true);
    String ripemd320 = prefs.get("textFieldRIPEMD320", String.class);
    addChecksumMenu("RIPEMD320", generateMenu, (readable && (ripemd320 != null) && !ripemd320.trim().isEmpty()), xmlEnabled, true);
    String sha1 = prefs.get("textFieldSHA1", String.class);
    addChecksumMenu("SHA-1", generateMenu, (readable && (sha1 != null) && !sha1.trim().isEmpty()), xmlEnabled, true);
    String sha224 = prefs.get("textFieldSHA224", String.class);
    addChecksumMenu("SHA-224", generateMenu, (readable && (sha224 != null) && !sha224.trim().isEmpty()), xmlEnabled, true);
    String sha256 = prefs.get("textFieldSHA256", String.class);
    addChecksumMenu("SHA-256", generateMenu, (readable && (sha256 != null) && !sha256.trim().isEmpty()), xmlEnabled, true);
    String sha384 = prefs.get("textFieldSHA384", String.class);
    addChecksumMenu("SHA-384", generateMenu, (readable && (sha384 != null) && !sha384.trim().isEmpty()), xmlEnabled, true);
    String sha512 = prefs.get("textFieldSHA512", String.class);
    addChecksumMenu("SHA-512", generateMenu, (readable && (sha512 != null) && !sha512.trim().isEmpty()), xmlEnabled, true);
    String tiger = prefs.get("textFieldTiger", String.class);
    addChecksumMenu("Tiger", generateMenu, (readable && (tiger != null) && !tiger.trim().isEmpty()), xmlEnabled, true);
    String whirlpool = prefs.get("textFieldWhirlpool", String.class);
    addChecksumMenu("Whirlpool", generateMenu, (readable && (whirlpool != null) && !whirlpool.trim().isEmpty()), xmlEnabled, true);
    JMenu pgpMenu = new JMenu(MessageBundle.getMessage(GenerateMenu.class, "MENU_GENERATE_PGP"));
    KeyManager keyMgr = MessageBundle.getInstance().getKeyManager();
    JMenuItem m;
    String pgpExt; boolean pgpEnabled;
    pgpExt = prefs.get("textFieldPGPExtension", String.class);
    // ASCII and Binary signature items need a readable selection and a non-blank PGP extension
    // setting.
    pgpEnabled = (readable && (pgpExt != null) && !pgpExt.trim().isEmpty());
    for (KeyPairInformation key : keyMgr.listKeyPairs(null)) {
      try {
        // A key that throws here is skipped silently. A failure in formatting its id or reading
        // its first user id happens before its submenu is added, so it leaves no trace in the
        // menu. For keys, unlike checksums, Calculate Only follows readable.
        addPgpMenu(key, pgpMenu, pgpEnabled, xmlEnabled, readable);
      } catch (Exception ex) {
      }

    }
    // Zero entries means there were no key pairs, or every key failed above; a disabled
    // placeholder keeps the submenu from opening empty.
    if (pgpMenu.getItemCount() == 0) {
      item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_NO_KEYS");
      m = new JMenuItem(item);
      m.setEnabled(false);
      pgpMenu.add(m);
    }
    // Must run before the two isEnabled reads below, so the window items copy the button states as
    // just recomputed rather than stale ones.
    options.updateButtons();
    String template = options.getTemplateName();
    // The search token includes the parentheses that surround %template% in the message text, and
    // the template name from options is the replacement.
    item = MessageBundle.formatMessage(GenerateMenu.class, "ITEM_GENERATE_WINDOW", new String[] {"(%template%)"}, new String[] {template});
    JMenuItem generate = new JMenuItem(item);
    generate.setActionCommand("generatewindow");
    // Mirrors the options window button, so this item is usable exactly when that button is.
    generate.setEnabled(options.buttonGenerate_I18N.isEnabled());
    generate.addActionListener(this);
    item = MessageBundle.formatMessage(GenerateMenu.class, "ITEM_REFRESH_WINDOW", new String[] {"(%template%)"}, new String[] {template});
    JMenuItem refresh = new JMenuItem(item);
    refresh.setActionCommand("refreshwindow");
    refresh.setEnabled(options.buttonRefresh_I18N.isEnabled());
    refresh.addActionListener(this);
    // Fixed order handed to the file manager: checksum submenu, signature submenu, then the two
    // window commands.
    return new JMenuItem[] {generateMenu, pgpMenu, generate, refresh};
  }



  /**
   * Adds the GNU, BSD, XML and calculate-only items for one checksum type.
   */
  private void addChecksumMenu(String type, JMenu generateMenu, boolean fileEnabled, boolean xmlEnabled, boolean calcEnabled) {
    String item;
    // Each type gets its own submenu labelled with the raw type name, added to the parent before
    // its items are filled in.
    JMenu menu = new JMenu(type);
    generateMenu.add(menu);
    item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_GENERATE_GNU");
    JMenuItem gnu = new JMenuItem(item);
    // Action commands join type and format, e.g. "SHA-256_GNU"; this string is all actionPerformed
    // forwards besides the event source.
    gnu.setActionCommand(type + "_GNU");
    gnu.addActionListener(this);
    gnu.setEnabled(fileEnabled);
    menu.add(gnu);
    item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_GENERATE_BSD");
    JMenuItem bsd = new JMenuItem(item);
    bsd.setActionCommand(type + "_BSD");
    bsd.addActionListener(this);
    bsd.setEnabled(fileEnabled);
    menu.add(bsd);
    item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_GENERATE_XML");
    JMenuItem xml = new JMenuItem(item);
    xml.setActionCommand(type + "_XML");
    xml.addActionListener(this);
    xml.setEnabled(xmlEnabled);
    menu.add(xml);
    item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_CALCULATE_ONLY");
    JMenuItem calc = new JMenuItem(item);
    calc.setActionCommand(type + "_Calc");
    calc.addActionListener(this);
    // Calculate Only gets its own flag because checksum callers always pass true, while the key
    // menu passes readable.
    calc.setEnabled(calcEnabled);
    menu.add(calc);
  }



  /**
   * Adds the signature items for one PGP key, named after its first user id.
   */
  private void addPgpMenu(KeyPairInformation key, JMenu pgpMenu, boolean fileEnabled, boolean xmlEnabled, boolean calcEnabled) {
    String item;
    // Commands for key items start with the formatted key id, e.g. id + "_ASCII", rather than the
    // checksum type name.
    String id = PgpKeyUtils.formatKeyId(key.getKeyID());
    // Only the first user id names the submenu. An empty id array throws here, before anything is
    // added, and the caller's catch drops this key.
    String uid = key.getUserIDs()[0];
    JMenu keyMenu = new JMenu(uid);
    pgpMenu.add(keyMenu);
    item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_GENERATE_PGP_ASCII");
    JMenuItem ascii = new JMenuItem(item);
    ascii.setActionCommand(id + "_ASCII");
    ascii.addActionListener(this);
    // Each key item also carries the user id as its component name, so the event source identifies
    // the key by label as well as by id.
    ascii.setName(uid);
    ascii.setEnabled(fileEnabled);
    keyMenu.add(ascii);
    item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_GENERATE_PGP_BINARY");
    JMenuItem binary = new JMenuItem(item);
    binary.setActionCommand(id + "_Binary");
    binary.addActionListener(this);
    binary.setName(uid);
    binary.setEnabled(fileEnabled);
    keyMenu.add(binary);
    item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_GENERATE_XML");
    JMenuItem xml = new JMenuItem(item);
    xml.setActionCommand(id + "_XML");
    xml.addActionListener(this);
    xml.setName(uid);
    xml.setEnabled(xmlEnabled);
    keyMenu.add(xml);
    item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_CALCULATE_ONLY");
    JMenuItem calc = new JMenuItem(item);
    calc.setActionCommand(id + "_Calc");
    calc.addActionListener(this);
    calc.setName(uid);
    calc.setEnabled(calcEnabled);
    keyMenu.add(calc);
  }



  /**
   * Filter files.
   */
  public File[] filterFiles(File[] files, boolean openable) {
    // Returns an empty array regardless of the input or flag.
    return new File[] {};
  }



  /**
   * Select files.
   */
  public File[] selectFiles(File[] files, boolean openable) {
    // Returns an empty array regardless of the input or flag.
    return new File[] {};
  }



  /**
   * Select supported files.
   */
  public File[] getSupportedFiles(File[] files) {
    // Returns an empty array regardless of the input.
    return new File[] {};
  }



  /**
   * Check if the array contains only files that can be read
   *
   * @param files
   * @return TRUE if it has else FALSE
   */
  private static boolean hasReadableFiles(File[] files) {
    // An empty selection counts as unreadable, so menus built for nothing have only Calculate Only
    // items enabled.
    if ((files == null) || (files.length == 0)) return false;
    for (File file : files) {
      // Checks run in order and stop at the first failing file; a single unreadable file disables
      // file output for the whole selection.
      if (!file.isFile() || !file.exists() || !file.canRead()) {
        return false;
      }
    }
    return true;
  }

  /**
   * VFS twin of hasReadableFiles with the same null, empty and all-must-pass rules, using VFSUtils
   * checks with a false second argument.
   */
  private static boolean hasReadableObjects(FileObject[] files) {
    if ((files == null) || (files.length == 0)) return false;
    for (FileObject file : files) {
      if (!VFSUtils.isFile(file,false) || !VFSUtils.exists(file,false) || !VFSUtils.canRead(file,false)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Process action events generated by the menu items
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    // Every click starts a new thread, so handling runs off the event dispatch thread. Clicks are
    // not queued or serialized; several handlers can run at once.
    Runnable runnable;
    runnable = new GenerateActionHandler(this, evt);
    Thread thread = new Thread(runnable, "[digester] Generate Handler");
    thread.start();
  }



  /**
   * Same menu structure as buildMenuItems but for VFS objects: it clears files, stores objects and
   * tests readability through hasReadableObjects. Any change to one method's items or enable rules
   * must be repeated in the other.
   */
  @Override
  public JMenuItem[] buildObjectMenuItems(FileObject[] objects) {
    files = null;
    this.objects = objects;
    boolean readable = true;
    Settings prefs = options.getSettings();
    JMenu generateMenu = new JMenu(MessageBundle.getMessage(GenerateMenu.class, "MENU_GENERATE"));
    readable = hasReadableObjects(objects);
    String item; String xmlExt; boolean xmlEnabled;
    xmlExt = prefs.get("textFieldXMLExtension", String.class);
    xmlEnabled = (readable && (xmlExt != null) && !xmlExt.trim().isEmpty());
    String md2 = prefs.get("textFieldMD2", String.class);
    addChecksumMenu("MD2", generateMenu, (readable && (md2 != null) && !md2.trim().isEmpty()), xmlEnabled, true);
    String md4 = prefs.get("textFieldMD4", String.class);
    addChecksumMenu("MD4", generateMenu, (readable && (md4 != null) && !md4.trim().isEmpty()), xmlEnabled, true);
    String md5 = prefs.get("textFieldMD5", String.class);
    addChecksumMenu("MD5", generateMenu, (readable && (md5 != null) && !md5.trim().isEmpty()), xmlEnabled, true);
    String ripemd128 = prefs.get("textFieldRIPEMD128", String.class);
    addChecksumMenu("RIPEMD128", generateMenu, (readable && (ripemd128 != null) && !ripemd128.trim().isEmpty()), xmlEnabled, true);
    String ripemd160 = prefs.get("textFieldRIPEMD160", String.class);
    addChecksumMenu("RIPEMD160", generateMenu, (readable && (ripemd160 != null) && !ripemd160.trim().isEmpty()), xmlEnabled, true);
    String ripemd256 = prefs.get("textFieldRIPEMD256", String.class);
    addChecksumMenu("RIPEMD256", generateMenu, (readable && (ripemd256 != null) && !ripemd256.trim().isEmpty()), xmlEnabled, true);
    String ripemd320 = prefs.get("textFieldRIPEMD320", String.class);
    addChecksumMenu("RIPEMD320", generateMenu, (readable && (ripemd320 != null) && !ripemd320.trim().isEmpty()), xmlEnabled, true);
    String sha1 = prefs.get("textFieldSHA1", String.class);
    addChecksumMenu("SHA-1", generateMenu, (readable && (sha1 != null) && !sha1.trim().isEmpty()), xmlEnabled, true);
    String sha224 = prefs.get("textFieldSHA224", String.class);
    addChecksumMenu("SHA-224", generateMenu, (readable && (sha224 != null) && !sha224.trim().isEmpty()), xmlEnabled, true);
    String sha256 = prefs.get("textFieldSHA256", String.class);
    addChecksumMenu("SHA-256", generateMenu, (readable && (sha256 != null) && !sha256.trim().isEmpty()), xmlEnabled, true);
    String sha384 = prefs.get("textFieldSHA384", String.class);
    addChecksumMenu("SHA-384", generateMenu, (readable && (sha384 != null) && !sha384.trim().isEmpty()), xmlEnabled, true);
    String sha512 = prefs.get("textFieldSHA512", String.class);
    addChecksumMenu("SHA-512", generateMenu, (readable && (sha512 != null) && !sha512.trim().isEmpty()), xmlEnabled, true);
    String tiger = prefs.get("textFieldTiger", String.class);
    addChecksumMenu("Tiger", generateMenu, (readable && (tiger != null) && !tiger.trim().isEmpty()), xmlEnabled, true);
    String whirlpool = prefs.get("textFieldWhirlpool", String.class);
    addChecksumMenu("Whirlpool", generateMenu, (readable && (whirlpool != null) && !whirlpool.trim().isEmpty()), xmlEnabled, true);
    JMenu pgpMenu = new JMenu(MessageBundle.getMessage(GenerateMenu.class, "MENU_GENERATE_PGP"));
    KeyManager keyMgr = MessageBundle.getInstance().getKeyManager();
    JMenuItem m;
    String pgpExt; boolean pgpEnabled;
    pgpExt = prefs.get("textFieldPGPExtension", String.class);
    pgpEnabled = (readable && (pgpExt != null) && !pgpExt.trim().isEmpty());
    for (KeyPairInformation key : keyMgr.listKeyPairs(null)) {
      try {
        addPgpMenu(key, pgpMenu, pgpEnabled, xmlEnabled, readable);
      } catch (Exception ex) {
      }

    }
    if (pgpMenu.getItemCount() == 0) {
      item = MessageBundle.getMessage(GenerateMenu.class, "ITEM_NO_KEYS");
      m = new JMenuItem(item);
      m.setEnabled(false);
      pgpMenu.add(m);
    }
    // As in buildMenuItems, buttons are refreshed before their enabled states are copied onto the
    // window items.
    options.updateButtons();
    String template = options.getTemplateName();
    item = MessageBundle.formatMessage(GenerateMenu.class, "ITEM_GENERATE_WINDOW", new String[] {"(%template%)"}, new String[] {template});
    JMenuItem generate = new JMenuItem(item);
    generate.setActionCommand("generatewindow");
    generate.setEnabled(options.buttonGenerate_I18N.isEnabled());
    generate.addActionListener(this);
    item = MessageBundle.formatMessage(GenerateMenu.class, "ITEM_REFRESH_WINDOW", new String[] {"(%template%)"}, new String[] {template});
    JMenuItem refresh = new JMenuItem(item);
    refresh.setActionCommand("refreshwindow");
    refresh.setEnabled(options.buttonRefresh_I18N.isEnabled());
    refresh.addActionListener(this);
    return new JMenuItem[] {generateMenu, pgpMenu, generate, refresh};
  }



  /**
   * Returns the shared empty array regardless of input.
   */
  @Override
  public FileObject[] filterObjects(FileObject[] objects, boolean selectable) {
    return FileObject.EMPTY_ARRAY;
  }



  /**
   * Returns the shared empty array regardless of input.
   */
  @Override
  public FileObject[] selectObjects(FileObject[] objects, boolean openable) {
    return FileObject.EMPTY_ARRAY;
  }



  /**
   * Returns the shared empty array regardless of input.
   */
  @Override
  public FileObject[] getSupportedObjects(FileObject[] objects) {
    return FileObject.EMPTY_ARRAY;
  }
}

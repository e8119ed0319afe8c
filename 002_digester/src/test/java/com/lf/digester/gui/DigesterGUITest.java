/*
 * Starts the desktop program once for the whole class through its launcher's main, with user.home
 * pointed into a temporary directory and the data directory as its argument. Tests then drive it
 * as a user would: they select files in the file manager view and click context-menu items found
 * by action command, or step through the generate and sync wizards by clicking named components.
 * Swing work is done through invokeAndWait or invokeLater, while the test thread polls with short
 * sleeps for task windows, wizards, results windows or output files. The main frame and its
 * workspace are shared by every test, so windows opened by one test stay open for the next; click
 * copes with this by ignoring task windows that already existed.
 */
package com.lf.digester.gui;

import static com.lf.digester.TestFiles.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config.Settings;
import com.lf.commons.security.PGPKeyStore;
import com.lf.commons.ui.filemanager.FileManagerView;
import com.lf.commons.ui.task.TaskFrame;
import com.lf.commons.wizard.Wizard;
import com.lf.digester.algorithm.AlgorithmDialog;
import com.lf.digester.core.DialogManager;
import com.lf.digester.core.MessageBundle;
import com.lf.digester.engine.model.TransferResultsTab;
import com.lf.digester.ui.generate.IntermediateDigestPanel;

import install4j.com.lf.digester.gui.DigesterGUI_Digester;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop program as its launcher starts it, driven through the file list's context menu
 * (needs a display; .ci/run gives it a virtual one).
 */
class DigesterGUITest {

    /**
     * Static, so a single directory lives for the whole class, matching the single program
     * instance started in start.
     */
    @TempDir
    static File dir;

    /**
     * The directory the program was opened with; tests write their files here and the file list
     * shows them after a refresh.
     */
    static File data;

    @BeforeAll
    static void start() throws Exception {
        File home = new File(dir, "home");
        home.mkdirs();
        // user.home must be set before main runs, so that the program's configuration goes under
        // the temporary directory.
        System.setProperty("user.home", home.getPath());
        data = new File(dir, "data");
        data.mkdirs();
        DigesterGUI_Digester.main(new String[] { data.getPath() });
        // Waits up to about ten seconds (100 rounds of 100 ms) for the main frame to show; if it
        // never does, the loop simply ends and the tests fail on their own.
        for (int i = 0; i < 100 && (frame() == null || !frame().isShowing()); i++) Thread.sleep(100);
    }

    static MainFrame frame() {
        // The MessageBundle singleton may still return null while the program is starting, which
        // start's loop allows for.
        return MessageBundle.getInstance().getMainFrame();
    }

    static String md5(String content) throws Exception {
        // MD5 in hex of the string's bytes in the default charset; the contents used here are
        // plain ASCII.
        return HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(content.getBytes()));
    }

    /** Selects the files, clicks the context-menu item of the command and returns the messages of the task window it opens */
    static String click(String command, File... files) throws Exception {
        // The task windows open before the click are remembered, so one left over from an earlier
        // click or test is not taken for the new one.
        Vector<TaskFrame> before = taskFrames();
        SwingUtilities.invokeAndWait(() -> {
            // The first file manager view is used, and refresh makes files just written by the
            // test appear in its list.
            FileManagerView view = (FileManagerView) frame().getWorkspace().getWindows(FileManagerView.class)[0];
            view.refresh();
            JList<?> list = (JList<?>) named((Container) view.getComponent(), "fileList");
            list.clearSelection();
            for (File file : files) {
                // The list model is searched for an element equal to the File, so the files must
                // be ones listed in the viewed directory.
                int index = ((DefaultListModel<?>) list.getModel()).indexOf(file);
                list.addSelectionInterval(index, index);
            }
            // The context menu is built for the current selection, and the item with the given
            // action command must exist and be enabled for it.
            JMenuItem item = find(view.buildMenu().getComponents(), command);
            assertTrue(item != null && item.isEnabled(), command);
            item.doClick();
        });
        // Polls up to 300 times at 100 ms (about thirty seconds) for a new task window whose
        // messages contain error(s), which is taken as the sign that the run has reported its
        // result.
        for (int i = 0; i < 300; i++) {
            for (TaskFrame frame : taskFrames()) {
                if (before.contains(frame)) continue;
                String text = ((JTextArea) named(frame, "messages")).getText();
                if (text.contains("error(s)")) return text;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no task window for " + command);
    }

    /**
     * Searches nested menus depth-first; the first match wins, and null is returned when nothing
     * matches.
     */
    static JMenuItem find(Component[] items, String command) {
        for (Component component : items) {
            if (component instanceof JMenu) {
                JMenuItem found = find(((JMenu) component).getMenuComponents(), command);
                if (found != null) return found;
            } else if (component instanceof JMenuItem && command.equals(((JMenuItem) component).getActionCommand())) {
                return (JMenuItem) component;
            }
        }
        return null;
    }

    /**
     * Only internal frames whose first content component is a TaskFrame are collected.
     */
    static Vector<TaskFrame> taskFrames() {
        Vector<TaskFrame> frames = new Vector<>();
        for (JInternalFrame frame : frame().getWorkspace().getAllFrames()) {
            Component content = frame.getContentPane().getComponent(0);
            if (content instanceof TaskFrame) frames.add((TaskFrame) content);
        }
        return frames;
    }

    @Test
    void generateGnuFileWritesTheDigestAndSaysSo() throws Exception {
        File file = write(data, "a.txt", "hello\n");
        // The action command SHA-256_GNU selects the item that writes a GNU SHA-256 file,
        // a.txt.sha256, for the selection.
        String messages = click("SHA-256_GNU", file);
        File digests = new File(data, "a.txt.sha256");
        assertTrue(messages.contains("Created file " + digests.getPath()), messages);
        // The expected digest is computed here with the JDK's MessageDigest rather than stored as
        // a constant.
        String sha256 = HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest("hello\n".getBytes()));
        assertEquals(sha256 + " *a.txt", Files.readString(digests.toPath()).trim());
    }

    @Test
    void checkFileSaysOkThenReportsTheMismatchAfterAChange() throws Exception {
        File file = write(data, "c.txt", "one\n");
        // The digest file is written by hand in GNU form, and checkfile is clicked on it rather
        // than on the data file.
        File digests = write(data, "c.txt.md5", md5("one\n") + " *c.txt\n");
        assertTrue(click("checkfile", digests).contains("OK: " + file.getPath()));
        // The new content has the same length, 4 bytes, so only the digest comparison can report
        // the change.
        write(data, "c.txt", "two\n");
        assertTrue(click("checkfile", digests).contains("Mismatch: " + file.getPath()));
    }

    @Test
    void calculateOnlyShowsTheDigestAndWritesNothing() throws Exception {
        File file = write(data, "d.txt", "calc\n");
        assertTrue(click("MD5_Calc", file).contains(md5("calc\n")));
        assertFalse(new File(data, "d.txt.md5").exists());
    }

    @Test
    void signatureItemOfANewKeyIsRefusedWithoutALicence() throws Exception {
        File file = write(data, "e.txt", "sign\n");
        PGPKeyStore store = (PGPKeyStore) MessageBundle.getInstance().getKeyManager();
        String id = PGPKeyStore.formatKeyId(store.createKeyPair("Tester <t@example.org>", "secret").getKeyID());
        // Each key gets a menu item whose action command is its formatted id followed by _ASCII;
        // clicking it must be refused and leave no .asc file.
        String messages = click(id + "_ASCII", file);
        assertTrue(messages.contains("requires a valid license key"), messages);
        assertFalse(new File(data, "e.txt.asc").exists());
    }

    @Test
    void generateWindowItemUsesTheOptionsWindowTemplate() throws Exception {
        File file = write(data, "f.txt", "template\n");
        // The assertion below shows that the options window's template, as it stands in this run,
        // writes a GNU MD5 file.
        click("generatewindow", file);
        assertEquals(md5("template\n") + " *f.txt", Files.readString(new File(data, "f.txt.md5").toPath()).trim());
    }

    /** Opens the wizard from the main window's menu (it is modal: the menu's call returns when it closes) */
    static Wizard openWizard(String key) throws Exception {
        // Posted with invokeLater, so the test thread is free to poll for the wizard while the
        // click is still inside the modal call.
        SwingUtilities.invokeLater(() -> {
            // Only the first menu of the menu bar is searched, and each of its components is
            // treated as a JMenuItem.
            for (Component item : frame().getJMenuBar().getMenu(0).getMenuComponents()) {
                if (key.equals(((JMenuItem) item).getActionCommand())) ((JMenuItem) item).doClick();
            }
        });
        // Waits up to about ten seconds for any showing Wizard window.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) if (window instanceof Wizard && window.isShowing()) return (Wizard) window;
            Thread.sleep(100);
        }
        throw new AssertionError("no wizard " + key);
    }

    /**
     * Searches depth-first and skips hidden components, so a name on a step that is not currently
     * shown does not match.
     */
    static Component named(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName()) && child.isShowing()) return child;
            Component found = (child instanceof Container) ? named((Container) child, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    static void click(Container container, String name, boolean selected) {
        AbstractButton button = (AbstractButton) named(container, name);
        // Clicks only when the state differs, so the button's listeners run as they would for a
        // user, and a request for the current state does nothing.
        if (button.isSelected() != selected) button.doClick();
    }

    static void waitFor(File file) throws Exception {
        // Waits up to about ten seconds for the file, then sleeps 300 ms more whether or not it
        // appeared; a file that is still missing is left to the assertions to report.
        for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(100);
        Thread.sleep(300);
    }

    @Test
    void generateWizardWritesTheDigestFileOfEachChosenFile() throws Exception {
        File x = write(data, "gx.txt", "x\n"), y = write(data, "gy.txt", "y\n");
        Wizard wizard = openWizard(DialogManager.GENERATE_WIZARD_ID);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = (JFileChooser) named(wizard, "fileChooser");
            chooser.setCurrentDirectory(data);
            // Both files are selected in the wizard's own chooser before the first Next.
            chooser.setSelectedFiles(new File[] { x, y });
            ((AbstractButton) named(wizard, "buttonNext")).doClick();
            // On the step after file selection MD5 is cleared and SHA-256 chosen; the step after
            // it is passed with its defaults.
            click(wizard, "checkBoxMD5", false);
            click(wizard, "checkBoxSHA256", true);
            ((AbstractButton) named(wizard, "buttonNext")).doClick();
            ((AbstractButton) named(wizard, "buttonNext")).doClick();
            // On the output step only GNU per-target files stay on and XML output is turned off.
            click(wizard, "checkBoxGNUTarget", true);
            click(wizard, "checkBoxXMLTarget", false);
            ((AbstractButton) named(wizard, "buttonNext")).doClick();
            ((AbstractButton) named(wizard, "buttonFinish")).doClick();
        });
        File yDigests = new File(data, "gy.txt.sha256");
        waitFor(yDigests);
        String sha256 = HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest("x\n".getBytes()));
        assertEquals(sha256 + " *gx.txt", Files.readString(new File(data, "gx.txt.sha256").toPath()).trim());
        assertTrue(yDigests.exists());
        // No .md5 file shows that clearing the MD5 box took effect.
        assertFalse(new File(data, "gx.txt.md5").exists());
    }

    @Test
    void syncWizardCopiesTheNewAndTheChangedFileAndLeavesTheRest() throws Exception {
        File source = new File(dir, "source"), target = new File(dir, "target");
        source.mkdirs();
        target.mkdirs();
        Files.writeString(new File(source, "same.txt").toPath(), "same");
        Files.writeString(new File(target, "same.txt").toPath(), "same");
        // same.txt gets equal size and time, changed.txt differs in size (4 bytes against 3), and
        // new.txt exists only in the source.
        new File(target, "same.txt").setLastModified(new File(source, "same.txt").lastModified());
        Files.writeString(new File(source, "changed.txt").toPath(), "new!");
        Files.writeString(new File(target, "changed.txt").toPath(), "old");
        Files.writeString(new File(source, "new.txt").toPath(), "new");
        long before = new File(target, "same.txt").lastModified();
        Wizard wizard = openWizard(DialogManager.SYNC_WIZARD_ID);
        SwingUtilities.invokeAndWait(() -> {
            ((JFileChooser) named(wizard, "fileChooser")).setSelectedFile(source);
            ((AbstractButton) named(wizard, "buttonNext")).doClick();
            // The set table is reached by position: the first child of the Add button's parent,
            // then first children down to the JTable, so a change in that page's layout breaks
            // this path.
            JTable sets = (JTable) ((Container) ((Container) named(wizard, "buttonAdd").getParent().getComponent(0)).getComponent(0)).getComponent(0);
            ((DefaultTableModel) sets.getModel()).addRow(new Object[] { "backup", target.getPath() });
            // The row is added to the model directly rather than through the Add button, so Next
            // is enabled here before it is clicked.
            named(wizard, "buttonNext").setEnabled(true);
            ((AbstractButton) named(wizard, "buttonNext")).doClick();
            ((AbstractButton) named(wizard, "buttonNext")).doClick();
            ((AbstractButton) named(wizard, "buttonFinish")).doClick();
        });
        // new.txt appearing is taken as the sign that the sync has run; changed.txt must then hold
        // the new content, while same.txt keeps its old time.
        waitFor(new File(target, "new.txt"));
        assertEquals("new!", Files.readString(new File(target, "changed.txt").toPath()));
        assertEquals(before, new File(target, "same.txt").lastModified());

        // the results window of the desktop lists the transfers; closing it closes the tab
        JInternalFrame results = null;
        // Polls up to about five seconds for the internal frame holding a TransferResultsTab; the
        // loop's update clause sleeps between rounds.
        for (int i = 0; i < 50 && results == null; i++, Thread.sleep(100)) {
            for (JInternalFrame frame : frame().getWorkspace().getAllFrames()) {
                if (frame.getContentPane().getComponent(0) instanceof TransferResultsTab) results = frame;
            }
        }
        assertNotNull(results);
        Container tab = (Container) results.getContentPane().getComponent(0);
        // The transfers table is in the first tab of the tabbed pane, which is the second child of
        // the results tab; its two rows are changed.txt and new.txt.
        JTable transfers = (JTable) ((JScrollPane) ((JTabbedPane) tab.getComponent(1)).getComponentAt(0)).getViewport().getView();
        assertEquals(2, transfers.getRowCount());
        JInternalFrame window = results;
        SwingUtilities.invokeAndWait(window::doDefaultCloseAction);
        // Closing the frame through its default action must also remove the tab from its parent.
        assertEquals(null, tab.getParent());
    }

    @Test
    void everyWindowOfTheMenuIsBuiltAndBuiltAnewAfterClosing() throws Exception {
        // For each item of the first menu, the manager must build a window, and after closeWindow
        // it must build a different instance instead of returning the old one.
        SwingUtilities.invokeAndWait(() -> {
            DialogManager manager = DialogManager.getInstance();
            for (Component item : frame().getJMenuBar().getMenu(0).getMenuComponents()) {
                String key = ((JMenuItem) item).getActionCommand();
                Object window = manager.getOrCreateWindow(key);
                assertNotNull(window, key);
                manager.closeWindow(key);
                assertNotSame(window, manager.getOrCreateWindow(key), key);
                // The window is closed again, so none stays open for later tests.
                manager.closeWindow(key);
            }
        });
    }

    @Test
    void theAlgorithmDialogOpensWithoutAnOwnerWindow() throws Exception {
        // Building the dialog on a panel that belongs to no window must not throw; it is disposed
        // at once.
        SwingUtilities.invokeAndWait(() -> AlgorithmDialog.create(new JPanel()).dispose());
    }

    @Test
    void theIntermediatesStepRestoresTheSavedExponentialMode() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            IntermediateDigestPanel panel = new IntermediateDigestPanel();
            Settings saved = new Settings();
            // Exponential mode is stored under the GenerateWizard prefix; the mode is then
            // switched to linear, the stored settings are applied again, and the panel must report
            // exponential.
            panel.setModes(IntermediateDigestPanel.EXPONENTIAL_MODE);
            panel.storeUnit("GenerateWizard", saved);
            panel.setModes(IntermediateDigestPanel.LINEAR_MODE);
            panel.configureUnit("GenerateWizard", saved);
            assertTrue(panel.getSettings().getBoolean("radioButtonExponential"));
        });
    }
}

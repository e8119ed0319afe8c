package com.lf.digester.generate;

import com.didisoft.pgp.KeyPairInformation;
import com.lf.commons.config.Settings;
import com.lf.commons.task.TaskRunner;
import com.lf.commons.ui.DesktopWindow;
import com.lf.commons.ui.WindowDesktop;
import com.lf.commons.ui.filemanager.FileManagerView;
import com.lf.commons.ui.task.TaskFrame;
import com.lf.digester.cache.generate.GenerateTask;
import com.lf.digester.core.MessageBundle;
import com.lf.digester.ui.list.ChecksumListItem;

import java.io.File;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

/**
 * The window of a generate task: it runs the task and shows its messages and result. The file list
 * is refreshed when the task ends.
 */
public class GenerateTaskDialog extends TaskFrame {

  /**
   * @param task generate task
   * @param fileView file list of the generated files (may be null)
   */
  public GenerateTaskDialog(TaskRunner task, FileManagerView fileView) {
    super(task);
    // The completion listener gets a list item built on the file view, which may be null.
    addTaskListener(new GenerateCompletionListener(this, MessageBundle.getInstance().getConfig(), new ChecksumListItem(fileView)));
  }



  /**
   * Runs the generate (or refresh) task of the files or URLs in a window of the main window's desktop.
   */
  public static GenerateTaskDialog open(File[] files, FileObject[] urls, String templateName, Settings settings
      , boolean refresh, KeyPairInformation[] signingKeys, Hashtable keyUrls) {
    WindowDesktop desktop = MessageBundle.getInstance().getMainFrame().getWorkspace();
    DesktopWindow[] fileViews = desktop.getWindows(FileManagerView.class);
    // The same icon serves the task and its desktop window.
    ImageIcon icon = new ImageIcon(GenerateTaskDialog.class.getResource("/com/lf/digester/resource/calculator_16.png"));
    // The first file list window is the one refreshed when the task ends, or null if there is
    // none.
    GenerateTaskDialog dialog = new GenerateTaskDialog(GenerateTask.create(icon, files, templateName, settings, null, null
        , true, false, refresh, null, urls, null, -1L, null, signingKeys, keyUrls
        , MessageBundle.getInstance().getKeyManager(), null), (fileViews.length > 0) ? (FileManagerView) fileViews[0] : null);
    // The window is on the desktop before the task starts.
    desktop.addWindow(dialog, icon, "GenerateTaskDialog", null);
    // start is queued to the event thread rather than called here.
    SwingUtilities.invokeLater(dialog::start);
    return dialog;
  }
}

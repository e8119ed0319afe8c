package com.lf.digester.check;

import com.lf.commons.config.Settings;
import com.lf.commons.io.IoSettings;
import com.lf.commons.pgp.PgpKeyRing;
import com.lf.commons.task.TaskRunner;
import com.lf.commons.ui.filemanager.FileManagerView;
import com.lf.commons.ui.task.ProgressView;
import com.lf.commons.ui.task.TaskFrame;
import com.lf.commons.ui.vfs.VfsManagerView;
import com.lf.digester.cache.check.CheckRunner;
import com.lf.digester.core.MessageBundle;
import com.lf.digester.ui.list.ChecksumListItem;

import java.io.File;
import java.util.TreeMap;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;

/**
 * The window of a check task: it runs the check and shows its messages and result.
 */
public class CheckTaskDialog extends TaskFrame {

  /**
   * The constructor is private, so windows are made only through create, which always starts the
   * task.
   */
  private CheckTaskDialog(TaskRunner task) {
    super(task);
  }



  /**
   * Creates the window of a check and starts it; the parameters are those of
   * {@link CheckRunner#createTask}. The file list is refreshed when the check ends.
   */
  public static CheckTaskDialog create(Icon icon, File[] files, Settings settings, ProgressView progressView
      , FileManagerView fileView, boolean showProgress, boolean failOnError, FileObject[] digestUrls, IoSettings io
      , FileObject[] targetUrls, VfsManagerView urlView, FileObject[] standaloneUrls, String[] algorithms
      , TreeMap urlCache, long validSnap, boolean download, File downloadDir, boolean overwrite, PgpKeyRing keyStore) {
    // The task is built first because TaskFrame takes it in its constructor.
    CheckTaskDialog dialog = new CheckTaskDialog(CheckRunner.createTask(icon, files
        , settings, progressView, fileView, showProgress, failOnError, digestUrls, io, targetUrls, urlView
        , standaloneUrls, algorithms, urlCache, validSnap, download, downloadDir, overwrite, keyStore));
    // The listener is added before start, so even a check that ends at once reaches it and
    // refreshes the list.
    dialog.addTaskListener(new CheckCompletionListener(dialog, MessageBundle.getInstance().getConfig()
        , new ChecksumListItem(fileView)));
    dialog.start();
    return dialog;
  }
}

package com.lf.digester.ui.list;

import com.lf.commons.ui.filemanager.FileManagerView;

import javax.swing.SwingUtilities;

/**
 * The entry of a checked or generated file in the file list: refreshing it lists the directory
 * again, so that new and removed digest files show.
 */
public class ChecksumListItem
{
  private final FileManagerView view;

  /**
   * @param view file list holding the item (null for URLs)
   */
  public ChecksumListItem(FileManagerView view)
  {
    this.view = view;
  }

  /** Shows the item as it is now */
  public void refresh()
  {
    // invokeLater lets task threads call this; the list is refreshed on the event thread. With no
    // view (URLs), nothing happens.
    if (view != null) SwingUtilities.invokeLater(view::refresh);
  }
}

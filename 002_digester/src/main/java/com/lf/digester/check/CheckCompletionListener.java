package com.lf.digester.check;

import com.lf.commons.ui.task.Task;
import com.lf.commons.ui.task.TaskFrame;
import com.lf.commons.ui.task.TaskListener;
import com.lf.digester.core.DigesterConfig;
import com.lf.digester.ui.list.ChecksumListItem;

/**
 * Check Completion Listener
 *
 */

class CheckCompletionListener implements TaskListener {

  /**
   * Configuration that refreshes the checked list item.
   */
  final DigesterConfig target;

  /**
   * List item whose display is refreshed once the check finishes.
   */
  final ChecksumListItem item;

  /**
   * Dialog that registered this listener; it is stored but not read by any method here.
   */
  final CheckTaskDialog owner;



  /**
   *
   * @param owner Listener owner
   * @param target Target
   * @param item Check List item
   */
  CheckCompletionListener(CheckTaskDialog owner, DigesterConfig target, ChecksumListItem item) {
    super();
    this.owner = owner;
    this.target = target;
    this.item = item;
  }



  /**
   * @see TaskListener#taskStarted(Task, String, TaskFrame)
   */
  @Override
  public void taskStarted(Task task, String resultStatus, TaskFrame frame) {
   }



  /**
   * @see TaskListener#frameOpened(TaskFrame)
   */
  @Override
  public void frameOpened(TaskFrame frame) {
  }



  /**
   * @see TaskListener#taskFinished(Task, String, TaskFrame)
   */
  @Override
  public void taskFinished(Task task, String resultStatus, TaskFrame frame) {
    // Refreshes only the item passed to the constructor, whatever the result status; every other
    // callback does nothing.
    target.refreshItem(item);

  }



  /**
   * @see TaskListener#frameClosing(TaskFrame)
   */
  @Override
  public void frameClosing(TaskFrame frame) {
  }



  /**
   * @see TaskListener#frameClosed(TaskFrame)
   */
  @Override
  public void frameClosed(TaskFrame frame) {
  }



  /**
   * @see TaskListener#frameActivated(TaskFrame)
   */
  @Override
  public void frameActivated(TaskFrame frame) {
  }



  /**
   * @see TaskListener#frameDeactivated(TaskFrame)
   */
  @Override
  public void frameDeactivated(TaskFrame frame) {
  }

}

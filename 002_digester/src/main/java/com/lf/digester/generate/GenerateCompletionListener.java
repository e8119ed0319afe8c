package com.lf.digester.generate;

import com.lf.commons.ui.task.Task;
import com.lf.commons.ui.task.TaskFrame;
import com.lf.commons.ui.task.TaskListener;
import com.lf.digester.core.DigesterConfig;
import com.lf.digester.ui.list.ChecksumListItem;

/**
 * Generate Completion Listener
 *
 */

class GenerateCompletionListener implements TaskListener {

  /**
   * Configuration that refreshes the generated list item.
   */
  final DigesterConfig target;

  /**
   * List item whose display is refreshed once generation finishes.
   */
  final ChecksumListItem item;

  /**
   * Dialog that registered this listener; it is stored but not read by any method here.
   */
  final GenerateTaskDialog owner;



  /**
   *
   * @param owner Listener owner
   * @param target Target
   * @param item List item
   */
  GenerateCompletionListener(GenerateTaskDialog owner, DigesterConfig target, ChecksumListItem item) {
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

// Stand-in for the maker's UI library: a task as the task windows see it (the task runner).
package com.lf.commons.ui.task;

public interface Task extends com.lf.commons.task.Task {
}

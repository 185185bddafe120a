/*
 * Applies a folder filter chosen in the filter dialog: it stores the folder id and name on the
 * task list and requeries. Cancelling keeps the current filter.
 */
package com.dorrezo.hermes.ui.tasks;

import com.dorrezo.hermes.ui.common.FilterDialogListener;

class ListFilterListener implements FilterDialogListener {
	final TasksListActivity activity;

	ListFilterListener(TasksListActivity tasksListActivity) {
		activity = tasksListActivity;
	}

	@Override
	public void onFilterCancel() {
	}

	@Override
	public void onFilterSelect(int folderid, String name) {
		activity.filterFolderId = folderid;
		activity.filterFolderName = name;
		activity.requeryTasks();
	}
}

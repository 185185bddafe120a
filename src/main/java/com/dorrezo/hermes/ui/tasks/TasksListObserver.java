/*
 * When the list data changes, passes the row count to updateListState. If that returns false, it
 * clears the selected row, requeries and updates the state once more with the new count.
 */
package com.dorrezo.hermes.ui.tasks;

import android.database.DataSetObserver;

class TasksListObserver extends DataSetObserver {
	final TasksListActivity activity;

	TasksListObserver(TasksListActivity tasksListActivity) {
		activity = tasksListActivity;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		if (!activity.updateListState(activity.getListAdapter().getCount())) {
			activity.selectedRowId = -1;
			activity.requeryTasks();
			activity.updateListState(activity.getListAdapter().getCount());
		}

	}
}

/*
 * After the list data changes, refreshes the multi-delete screen and rebuilds the checked rows
 * from the saved ids, dropping ids that are no longer in the list.
 */
package com.dorrezo.hermes.ui.tasks;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

class MultiDeleteObserver extends DataSetObserver {
	final TasksMultiDeleteActivity activity;

	MultiDeleteObserver(TasksMultiDeleteActivity tasksmultideleteactivity) {
		activity = tasksmultideleteactivity;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		activity.refreshViews();
		// Keep only the selections that still exist in the list
		List<Long> newSelections = new ArrayList<Long>();
		// Choices are cleared first because positions may have shifted. For example, saved ids {3,
		// 7} and a list that now holds 3 and 9 leave only 3 checked and saved.
		activity.taskListView.clearChoices();
		for (int i = 0; i < activity.taskListView.getCount(); i++) {
			long itemId = activity.taskListView.getItemIdAtPosition(i);
			if (activity.selectedIds.contains(itemId)) {
				activity.taskListView.setItemChecked(i, true);
				newSelections.add(itemId);
			}
		}
		activity.selectedIds.clear();
		activity.selectedIds.addAll(newSelections);
	}
}

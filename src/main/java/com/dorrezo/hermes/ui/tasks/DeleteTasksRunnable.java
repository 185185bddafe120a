/*
 * Background work for a multi-delete. It removes every task matching the prepared selection, then
 * dismisses dialog 0 and closes the screen, in that order.
 */
package com.dorrezo.hermes.ui.tasks;

import com.dorrezo.hermes.util.EasTasks;

class DeleteTasksRunnable implements Runnable {
	final MultiDeleteConfirmListener parent;
	final String selection;

	DeleteTasksRunnable(MultiDeleteConfirmListener listener, String where) {
		parent = listener;
		selection = where;
	}

	@Override
	public void run() {
		parent.activity.getContentResolver().delete(EasTasks.tasksUri, selection, null);
		parent.activity.dismissDialog(0);
		parent.activity.finish();
	}
}

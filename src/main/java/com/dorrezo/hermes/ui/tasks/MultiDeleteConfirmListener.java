/*
 * On confirmation, turns the selected task ids into a selection string and deletes the matching
 * tasks on a new thread while dialog 0 shows. If the selection comes out empty, nothing is shown
 * or deleted. The button that was pressed is not checked.
 */
package com.dorrezo.hermes.ui.tasks;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorrezo.hermes.ui.ErrorMessages;

import java.util.ArrayList;

class MultiDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
	final TasksMultiDeleteActivity activity;

	MultiDeleteConfirmListener(TasksMultiDeleteActivity tasksmultideleteactivity) {
		activity = tasksmultideleteactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		ArrayList<String> keys = ErrorMessages.toStringList(activity.selectedIds);
		String pattern = ErrorMessages.buildIdSelection(keys);
		if (TextUtils.isEmpty(pattern)) {
			return;
		} else {
			activity.showDialog(0);
			Thread thread = new Thread(new DeleteTasksRunnable(this, pattern));
			thread.start();
			return;
		}
	}
}

/*
 * Clears the task alert notification and turns off the reminder of every task in the alert
 * screen's cursor, marking each one for sync. When at least one task was changed it broadcasts a
 * queued-command intent, then closes the alert screen. With no cursor loaded yet it only cancels
 * the notification and returns without finishing the screen.
 */
package com.dorrezo.hermes.ui.tasks;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.dorrezo.hermes.util.EasTasks;

import java.util.ArrayList;
import java.util.List;

class AlertDismissListener implements View.OnClickListener {
	final TasksAlertActivity activity;

	AlertDismissListener(TasksAlertActivity tasksalertactivity) {
		activity = tasksalertactivity;
	}

	@Override
	public void onClick(View v) {
		NotificationManager notificationmanager = (NotificationManager) activity.getSystemService("notification");
		notificationmanager.cancel(201);
		if (activity.alertCursor == null) {
			return;
		}
		// Rewinds to before the first row so the loop below visits every alert, even if the cursor
		// was moved earlier.
		activity.alertCursor.moveToPosition(-1);
		ContentResolver contentresolver = activity.getContentResolver();
		List<Integer> releasedAlertItems = new ArrayList<Integer>();
		releasedAlertItems.add(Integer.valueOf(-1));
		ContentValues contentvalues = new ContentValues();
		// Counted before the loop; zero rows means no update is made and no broadcast is sent.
		int dirtyCount = activity.alertCursor.getCount();
		while (activity.alertCursor.moveToNext()) {
			long taskid = activity.alertCursor.getLong(0);
			// One ContentValues is reused for every row, so it is cleared on each pass.
			contentvalues.clear();
			contentvalues.put("reminder_state", Integer.valueOf(2));
			contentvalues.put("reminder_set", Integer.valueOf(0));
			contentvalues.put("sync_dirty", Integer.valueOf(1));
			contentresolver.update(ContentUris.withAppendedId(EasTasks.serverTasksUri, taskid), contentvalues, null,
					null);
		}
		if (dirtyCount > 0) {
			Intent intent = new Intent();
			intent.setAction("com.dorrezo.hermes.intent.action.COMMAND_QUEUED");
			intent.putExtra("FolderKind", 5);
			activity.sendBroadcast(intent);
		}
		activity.finish();
	}
}

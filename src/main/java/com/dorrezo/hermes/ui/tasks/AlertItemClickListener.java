/*
 * Handles a tap on one alert row: updates that task's reminder state and sync flag, then opens it
 * in TasksViewActivity. The alert screen closes whether or not a row cursor was found.
 */
package com.dorrezo.hermes.ui.tasks;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.dorrezo.hermes.util.EasTasks;

class AlertItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final TasksAlertActivity activity;

	AlertItemClickListener(TasksAlertActivity tasksalertactivity) {
		activity = tasksalertactivity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		Cursor cursor = activity.getCursorForView(view);
		// The shared notification is cancelled only when at most one alert is listed, so the
		// tapped alert is the last one; with more alerts, or no cursor yet, it stays.
		if (activity.alertCursor != null && activity.alertCursor.getCount() <= 1) {
			NotificationManager notificationmanager = (NotificationManager) activity.getSystemService("notification");
			notificationmanager.cancel(201);
		}
		if (cursor != null) {
			ContentValues contentvalues = new ContentValues();
			ContentResolver contentresolver = activity.getContentResolver();
			// Column 0 of the row cursor holds the task id, used both for the update URI and for
			// the ItemRowId extra.
			long taskid = cursor.getLong(0);
			// Unlike the dismiss button, this path leaves reminder_set unchanged.
			contentvalues.put("reminder_state", Integer.valueOf(2));
			contentvalues.put("sync_dirty", Integer.valueOf(1));
			contentresolver.update(ContentUris.withAppendedId(EasTasks.serverTasksUri, taskid), contentvalues, null,
					null);
			Intent intent = new Intent(activity, TasksViewActivity.class);
			intent.setFlags(0x30000000);
			intent.putExtra("ItemRowId", taskid);
			intent.putExtra("FolderRowId", -1L);
			activity.startActivity(intent);
		}
		activity.finish();
	}
}

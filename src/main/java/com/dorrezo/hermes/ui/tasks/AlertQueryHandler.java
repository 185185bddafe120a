/*
 * Receives the asynchronous alert query result and gives the cursor to the alert screen and its
 * adapter, enabling the two buttons only once data is there. If the screen is already finishing,
 * the cursor is closed instead, since nothing would own it.
 */
package com.dorrezo.hermes.ui.tasks;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class AlertQueryHandler extends AsyncQueryHandler {
	final TasksAlertActivity activity;

	public AlertQueryHandler(TasksAlertActivity tasksalertactivity, ContentResolver contentresolver) {
		super(contentresolver);
		activity = tasksalertactivity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (!activity.isFinishing()) {
			activity.alertCursor = cursor;
			activity.alertAdapter.changeCursor(cursor);
			activity.dismissButton.setEnabled(true);
			activity.closeButton.setEnabled(true);
		} else {
			cursor.close();
		}
	}
}

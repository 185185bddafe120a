/*
 * Delivers the alerts cursor loaded in the background to AlertActivity, swaps it into the adapter
 * and enables both buttons; when the activity is already finishing, the cursor is closed instead.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class AlertQueryHandler extends AsyncQueryHandler {

	final AlertActivity activity;
	
	public AlertQueryHandler(AlertActivity activity, ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (!activity.isFinishing()) {
			activity.alertCursor = cursor;
			activity.adapter.changeCursor(cursor);
			activity.primaryButton.setEnabled(true);
			activity.secondaryButton.setEnabled(true);
		} else {
			cursor.close();
		}
	}
}

package com.dorrezo.hermes.ui.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.dorrezo.hermes.util.EasCalendars;

/**
 *  Event handlers that must complete before the activity finishes.
 */
class SaveEventHandler extends Handler {
	final EditEvent event;
	SaveEventHandler(EditEvent event) {
		this.event = event;
	}

	/**
	 * Handle if event is a non-recurring
	 *
	 * @param msg the msg
	 */
	@Override
	public void handleMessage(Message msg) {

		try {
			// Only message 0 saves, and other messages reach the default Handler. While finishing,
			// message 0 is consumed and nothing is saved.
			switch (msg.what) {
				case 0:
					// Replace the event: delete it, then insert the edited values.

					if (!event.isFinishing()) {
						ContentResolver  resolver = event.getContentResolver();
						ContentValues values = event.getEventValues();

						// Do the delete case.
						resolver.delete(event.eventUri, null, null);

						// Sync values are filled between the delete and the insert; sync_dirty
						// marks the new row for upload.
						EasCalendars.fillSyncValues(values, resolver, event.folder, null);
						values.put("sync_dirty", 1);

						// Do the create case.
						resolver.insert(EasCalendars.calendarsUri, values);

						event.notifySaveComplete();
						event.finish();
						break;
					}
					return;
				default:
					break;
			}
			super.handleMessage(msg);
		}
		catch (Exception ex) {
			// A failure is only printed, so the activity is neither notified nor finished.
			ex.printStackTrace();
		}
	}
}

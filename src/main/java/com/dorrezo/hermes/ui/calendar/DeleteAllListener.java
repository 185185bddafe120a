package com.dorrezo.hermes.ui.calendar;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;

import com.dorrezo.hermes.util.EasCalendars;

/**
 * OK of the single-event delete dialog: cancels the meeting for its attendees, then deletes the
 * event.
 */
class DeleteAllListener implements DialogInterface.OnClickListener {
	final DeleteEventHelper helper;

	DeleteAllListener(DeleteEventHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		long id = helper.cursor_.getLong(helper.idColIndex_);
		AttendeeComposer.sendInvitation(helper.activity, id, null, "CANCEL");
		Uri uri = ContentUris.withAppendedId(EasCalendars.calendarsUri, id);
		helper.resolver.delete(uri, null, null);
		if (helper.finishWhenDone) {
			helper.activity.finish();
		}
	}
}

/*
 * Opens the event editor for the agenda's selected event once an edit scope is picked. Choice 0
 * sends modify_time 1, choice 1 sends 2, and any other choice sends 0. With 2 and a nonzero
 * originalEventId, the URI uses originalEventId instead of eventId. Begin time, end time and
 * folder row id are passed as extras.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorrezo.hermes.util.EasCalendars;

class EditEventClickListener implements DialogInterface.OnClickListener {
	final AgendaFragment view;

	EditEventClickListener(AgendaFragment agendaFrag) {
		view = agendaFrag;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int modify_time = 0;
		if (which == 0)
			modify_time = 1;
		else if (which == 1)
			modify_time = 2;
		Uri modify_uri;
		if (modify_time == 2 && view.selectedEvent.originalEventId != 0L) {
			modify_uri = ContentUris.withAppendedId(EasCalendars.calendarsUri,
					view.selectedEvent.originalEventId);
		} else
			modify_uri = ContentUris.withAppendedId(EasCalendars.calendarsUri,
					view.selectedEvent.eventId);
		Intent intent = new Intent("android.intent.action.EDIT");
		intent.setData(modify_uri);
		// The class name pins the edit intent to this app's EditEvent screen.
		intent.setClassName(view.activity, EditEvent.class.getName());
		intent.putExtra("beginTime", view.selectedEvent.utcBegin);
		intent.putExtra("endTime", view.selectedEvent.utcEnd);
		intent.putExtra("FolderRowId", view.folderRowId);
		intent.putExtra("modify_time", modify_time);
		view.activity.startActivity(intent);
	}
}

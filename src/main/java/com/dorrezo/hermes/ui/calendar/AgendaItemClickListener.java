package com.dorrezo.hermes.ui.calendar;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.dorrezo.hermes.util.EasCalendars;

/**
 * Agenda item click listener.
 */
class AgendaItemClickListener implements AdapterView.OnItemClickListener {
	final AgendaActivity.AgendaListView listView;

	/**
	 * Instantiates a new agenda item click listener.
	 *
	 * @param listView the list view
	 */
	AgendaItemClickListener(AgendaActivity.AgendaListView listView){
		this.listView = listView;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Rows with id -1 ignore clicks.
		if (id != -1) { 
			// List positions and cursor positions differ, so the adapter maps between them before
			// columns are read.
			listView.cursor.moveToPosition(listView.adapter.getCursorPosition(position));

			// Go to info activity. Even if it is a repeating event we
			// want to show a specific instance.
			// Columns: 7 event id, 5 start time, 6 end time.
			long eventId = listView.cursor.getLong(7);

			Uri uri = ContentUris.withAppendedId(EasCalendars.calendarsUri, eventId);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setClass(listView.activity, EventInfoActivity.class);
			long start = listView.cursor.getLong(5);
			intent.putExtra("beginTime", start);
			intent.putExtra("endTime", listView.cursor.getLong(6));
			intent.putExtra("FolderRowId", listView.activity.folderId);
			  
			// The selected time moves to this instance's start, so views opened later stay on it.
			listView.activity.selectedTime.set(start);
			listView.activity.startActivity(intent);
		}
	}
}

package com.dorrezo.hermes.ui.calendar;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * The calendar folders (_id, display_name) of the editor's calendar spinner.
 */
class CalendarListAdapter extends ResourceCursorAdapter {
	final EditEvent activity;

	public CalendarListAdapter(EditEvent activity, Context context, Cursor cursor) {
		super(context, android.R.layout.simple_spinner_item, cursor);
		this.activity = activity;
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView name = (TextView) view.findViewById(android.R.id.text1);
		name.setText(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
	}
}

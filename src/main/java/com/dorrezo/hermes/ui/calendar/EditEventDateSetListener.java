/*
 * Writes the picked date into the editor's shared dateTime and keeps its time-of-day fields. It
 * then normalizes with DST ignored and passes the resulting millis to updateDate.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;

class EditEventDateSetListener implements DatePickerDialog.OnDateSetListener {
	final EditEvent editor;

	public EditEventDateSetListener(EditEvent editEvent, View view) {
		editor = editEvent;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int monthDay) {
		Time time = editor.dateTime;
		time.year = year;
		time.month = month;
		time.monthDay = monthDay;
		long millis = time.normalize(true);

		editor.updateDate(millis);
	}
}

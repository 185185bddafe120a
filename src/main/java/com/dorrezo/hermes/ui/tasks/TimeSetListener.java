/*
 * Writes the picked hour and minute into the edit screen's reminderDate and zeroes the seconds, so
 * the stored time falls exactly on the minute. It then refreshes the date buttons to show the
 * change.
 */
package com.dorrezo.hermes.ui.tasks;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

class TimeSetListener implements android.app.TimePickerDialog.OnTimeSetListener {
	final TasksEditActivity activity;
	View view;

	public TimeSetListener(TasksEditActivity tasksEditActivity, View view) {
		activity = tasksEditActivity;
		this.view = view;
	}

	@Override
	public void onTimeSet(TimePicker timepicker, int hourOfDay, int minute) {
		activity.reminderDate.setHours(hourOfDay);
		activity.reminderDate.setMinutes(minute);
		activity.reminderDate.setSeconds(0);
		activity.updateDateButtons();
	}
}

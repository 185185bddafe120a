/*
 * Opens a time picker preset to the hour and minute of the Date captured at construction, in
 * 24-hour mode when the system setting asks for it. The chosen time goes to a TimeSetListener.
 */
package com.dorrezo.hermes.ui.tasks;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Date;

class TimePickerClickListener implements View.OnClickListener {
	final TasksEditActivity activity;
	private Date dueDate;

	public TimePickerClickListener(TasksEditActivity tasksEditActivity, Date date) {
		activity = tasksEditActivity;
		dueDate = date;
	}

	@Override
	public void onClick(View v) {
		new TimePickerDialog(activity, new TimeSetListener(activity, v), dueDate.getHours(), dueDate.getMinutes(),
				DateFormat.is24HourFormat(activity)).show();
	}
}

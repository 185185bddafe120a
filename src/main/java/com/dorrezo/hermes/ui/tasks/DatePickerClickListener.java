/*
 * Opens a date picker seeded from the Date captured at construction, and routes the picked date to
 * a DateSetListener bound to the clicked view.
 */
package com.dorrezo.hermes.ui.tasks;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Date;

class DatePickerClickListener implements View.OnClickListener {
	final TasksEditActivity activity;
	private Date dueDate;

	public DatePickerClickListener(TasksEditActivity tasksEditActivity, Date date) {
		activity = tasksEditActivity;
		dueDate = date;
	}

	@Override
	public void onClick(View v) {
		// Date.getYear counts from 1900, so 1900 is added back; getMonth is zero-based, as
		// DatePickerDialog also expects.
		new DatePickerDialog(activity, new DateSetListener(activity, v), dueDate.getYear() + 1900, dueDate.getMonth(), dueDate
				.getDate()).show();
	}
}

package com.dorrezo.hermes.ui.tasks;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Date;

/**
 * Puts the picked day into the date of the clicked button (start, reminder or due) and refreshes
 * the buttons; a due date before the start date is reported as error 0.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final TasksEditActivity activity;
	final View view;

	DateSetListener(TasksEditActivity tasksEditActivity, View v) {
		activity = tasksEditActivity;
		view = v;
	}

	@Override
	public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
		Date date;
		if (view == activity.startDateButton) {
			date = activity.startDate;
		} else if (view == activity.reminderDateButton) {
			date = activity.reminderDate;
		} else {
			date = activity.dueDate;
		}
		// day 1 first, so that a shorter month does not roll over
		date.setDate(1);
		date.setYear(year - 1900);
		date.setMonth(monthOfYear);
		date.setDate(dayOfMonth);
		activity.updateDateButtons();
		if (activity.dueDate.before(activity.startDate)) {
			TasksEditActivity.showError(activity, 0);
		}
	}
}

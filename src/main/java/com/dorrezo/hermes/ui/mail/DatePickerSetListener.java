package com.dorrezo.hermes.ui.mail;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Date;

/**
 * Applies a picked day to the out-of-office start (start date button) or end.
 */
class DatePickerSetListener implements DatePickerDialog.OnDateSetListener {
	final OutOfOfficeActivity activity;
	final View target;

	DatePickerSetListener(OutOfOfficeActivity activity, View target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Date date = (target == activity.startDateButton) ? activity.startDate : activity.endDate;
		date.setDate(1);
		date.setYear(year - 1900);
		date.setMonth(month);
		date.setDate(day);
		activity.updateDateLabels();
	}
}

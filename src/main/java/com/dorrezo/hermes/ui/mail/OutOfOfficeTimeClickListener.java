package com.dorrezo.hermes.ui.mail;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import java.util.Date;

/**
 * Picks the time of day of the out-of-office start or end.
 */
class OutOfOfficeTimeClickListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
	final OutOfOfficeActivity activity;
	private Date date;

	OutOfOfficeTimeClickListener(OutOfOfficeActivity activity, Date date) {
		this.activity = activity;
		this.date = date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public void onClick(View v) {
		new TimePickerDialog(activity, this, date.getHours(), date.getMinutes(),
				DateFormat.is24HourFormat(activity)).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		date.setHours(hourOfDay);
		date.setMinutes(minute);
		activity.updateDateLabels();
	}
}

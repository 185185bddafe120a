/*
 * Applies a date picked in a DatePickerDialog to EditEvent's start or end date, working on copies
 * of both times. Changing the start keeps the year, month and day differences to the end; changing
 * the end clamps it to the start. The activity's times and buttons are written only when both
 * dates normalize to valid millis, so a -1 result leaves everything unchanged.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;

class EventDateSetListener implements DatePickerDialog.OnDateSetListener {

	final EditEvent owner;

	View view;

	public EventDateSetListener(EditEvent event, View view) {
		owner = event;
		this.view = view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int monthDay) {

		Time date = new Time(owner.startTime);
		Time end = new Time(owner.endTime);

		long startMillis;
		long endMillis;
		if (this.view == owner.startDateButton) {

			// The start date was changed; the end date keeps the duration.
			int yearDuration = end.year - date.year;
			int monthDuration = end.month - date.month;
			int monthDayDuration = end.monthDay - date.monthDay;

			date.year = year;
			date.month = month;
			date.monthDay = monthDay;
			startMillis = date.normalize(true);

			end.year = yearDuration + year;
			end.month = month + monthDuration;
			// Example: Jan 30 to Feb 2 gives a month difference of 1 and a day difference of -28;
			// moving the start to Mar 30 gives an end of Apr 2 after normalize.
			end.monthDay = monthDay + monthDayDuration;
			endMillis = end.normalize(true);
		} else {

			// The end date was changed.
			startMillis = date.toMillis(true);
			end.year = year;
			end.month = month;
			end.monthDay = monthDay;
			endMillis = end.normalize(true);

			// Do not allow an event to have an end time before the start
			// time.
			if (end.before(date)) {
				end.set(date);
				endMillis = startMillis;
			}
		}
		if (startMillis == -1 || endMillis == -1) {
			return;
		}

		owner.startTime.set(date);
		owner.endTime.set(end);

		owner.updateDateButton(owner.startDateButton, startMillis);
		owner.updateDateButton(owner.endDateButton, endMillis);
		owner.updateTimeButton(owner.endTimeButton, endMillis);

		owner.updateTime(date, end);
	}
}

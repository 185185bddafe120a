/*
 * Turns a date chosen in a date picker dialog into epoch milliseconds and moves the calendar
 * activity to that date.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class CalendarDatePickerListener implements DatePickerDialog.OnDateSetListener {
  final CalendarActivity activity;

  CalendarDatePickerListener(CalendarActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    // Add one to monthOfYear since months count from 0-11 instead of 1-12
    final String msg = String.valueOf(monthOfYear + 1)
        + " /" + String.valueOf(dayOfMonth) + " /" + String.valueOf(year);

    final Calendar cal = Calendar.getInstance();
    // The set call changes only year, month and day, so hour, minute and second keep the current
    // time from getInstance. The month stays zero-based, as the picker supplies it.
    cal.set(year, monthOfYear, dayOfMonth);
    activity.goToDate(cal.getTimeInMillis());
  }
}

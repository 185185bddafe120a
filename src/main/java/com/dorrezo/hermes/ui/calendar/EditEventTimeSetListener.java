/*
 * Applies a time picked in a TimePickerDialog to EditEvent's start and end times, changing them in
 * place. The view given at construction decides which time was edited. For the start button, the
 * end moves by the same hours and minutes; otherwise only the end changes, and it is clamped to
 * the start.
 */
package com.dorrezo.hermes.ui.calendar;

import android.app.TimePickerDialog;
import android.text.format.Time;
import android.view.View;
import android.widget.TimePicker;

class EditEventTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    private View view;
    final EditEvent event;

    public EditEventTimeSetListener(EditEvent event, View view) {
        this.event = event;
        this.view = view;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        Time date = event.startTime;

        Time end = event.endTime;

        long startMillis;
        long endMillis;
        if (this.view == this.event.startTimeButton) {

            // The start time was changed; the end time keeps the duration.
            int hourDuration = end.hour - date.hour;
            int minuteDuration = end.minute - date.minute;

            date.hour = hourOfDay;
            date.minute = minute;
            startMillis = date.normalize(true);

            // Example: 9:00–10:30 moved to 14:45 gives end 15:75, which normalize turns into
            // 16:15. Crossing midnight also advances the end date, which is why the end date
            // button is refreshed below.
            end.hour = hourDuration + hourOfDay;
            end.minute = minute + minuteDuration;

            endMillis = end.normalize(true);
        } else {

            // The end time was changed.
            startMillis = date.toMillis(true);
            end.hour = hourOfDay;
            end.minute = minute;
            endMillis = end.normalize(true);

            // Make sure end time > start time
            if (end.before(date)) {
                end.set(date);
                endMillis = startMillis;
            }
        }

        event.updateDateButton(this.event.endDateButton, endMillis);
        event.updateTimeButton(this.event.startTimeButton, startMillis);
        event.updateTimeButton(this.event.endTimeButton, endMillis);

        event.updateTime(new Time(date), new Time(end));
    }
}

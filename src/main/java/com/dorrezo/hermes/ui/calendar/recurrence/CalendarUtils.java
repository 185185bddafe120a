package com.dorrezo.hermes.ui.calendar.recurrence;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Helpers for moving times to day boundaries.
 */
public class CalendarUtils {

    /**
     * If allDay is true, moves the start time to the beginning of its day and
     * the end time to the beginning of the following day.
     */
    public static void setWholeDays(boolean allDay, Time startTime, Time endTime) {

        if (allDay) {

            startTime.hour = 0;
            startTime.minute = 0;
            startTime.second = 0;
            // normalize(true) ignores the old isDst flag and works it out again from the zeroed
            // fields.
            startTime.normalize(true);

            endTime.hour = 0;
            endTime.minute = 0;
            endTime.second = 0;
            // monthDay may pass the end of the month, because normalize rolls it over. For
            // example, Jan 31 becomes Feb 1.
            endTime.monthDay++;
            endTime.normalize(true);
        }
    }

    /**
     * Zeroes hour, minute and second in the given zone. Milliseconds are kept.
     */
    public static long getStartOfDay(TimeZone timezone, long timeInMillis){
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }
}

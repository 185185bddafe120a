package com.dorrezo.hermes.ui.calendar;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {
    /**
     * Index 0 is empty, so days 1 to 31 index their ordinal directly.
     */
    public static final String[] ordinals = {"","1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th", "10th", "11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th", "20th", "21st", "22nd", "23rd", "24th", "25th", "26th", "27th", "28th", "29th", "30th", "31st"};
    


    public static void launchActivity(Context context, String className, long date, long folderId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(context, className);
        intent.putExtra("beginTime", date);
        intent.putExtra("FolderRowId", folderId);
        context.startActivity(intent);
    }

    /**
     * Get or create a new time object from an intent's extras.
     *
     * @param intent the intent with a "beginTime" extra
     * @return the time passed in the intent or the current time if the extra is
     * missing
     */
    public static final Time getTimeFromIntent(Intent intent) {
        Time time = new Time();
        time.set(getBeginTime(intent));
        return time;
    }

    /**
     * Gets the start long from intent extras
     *
     * @param intent the intent with a "beginTime" extra
     * @return the time passed in the intent or the current time if the extra is
     * missing
     */
    public static final long getBeginTime(Intent intent) {
        long millis = 0;
        if (intent == null) {
            millis = System.currentTimeMillis();
        } else {
            // -1 marks a missing extra; a stored beginTime of -1 is also replaced by the current
            // time.
            millis = intent.getLongExtra("beginTime", -1);
            if (millis == -1) {
                millis = System.currentTimeMillis();
            }
        }
        return millis;
    }

    public static String formatMonthYear(Time currentTime) {
        return currentTime.format("%B %Y");
    }

    /**
     * Reads the UTC wall-clock fields of the instant, treats them as local time in
     * currentTimeZone, and prints that moment in UTC. Example: 00:00 UTC with a zone at UTC+2
     * prints 22:00 of the previous day with a Z suffix.
     */
    public static String formatIcalUtc(TimeZone currentTimeZone, long currentTimeMillis) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar local = Calendar.getInstance(currentTimeZone);

        cal.setTimeInMillis(currentTimeMillis);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        local.set(Calendar.YEAR, year);
        local.set(Calendar.MONTH, month);
        local.set(Calendar.DAY_OF_MONTH, day);
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, minute);
        local.set(Calendar.SECOND, second);

        Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        result.setTimeInMillis(local.getTimeInMillis());

        // Locale.US keeps ASCII digits whatever the default locale. The month gets 1 added because
        // Calendar.MONTH counts from 0.
        return String.format(Locale.US,"%04d%02d%02dT%02d%02d%02dZ",result.get(Calendar.YEAR),
        		result.get(Calendar.MONTH)+1,result.get(Calendar.DAY_OF_MONTH),result.get(Calendar.HOUR_OF_DAY)
        		,result.get(Calendar.MINUTE),result.get(Calendar.SECOND));
    }

    public static String formatIcalTime(boolean allDay, TimeZone currentTimeZone, long currentTimeMillis) {
        // All-day times take the zone shift above. Other times convert the instant itself to UTC
        // in RFC 2445 form.
        if(allDay){
            return formatIcalUtc(currentTimeZone, currentTimeMillis);
        }else{
            Time t = new Time();
            t.set(currentTimeMillis);
            t.switchTimezone("UTC");
            return t.format2445();
        }
    }
}

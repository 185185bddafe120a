package com.dorrezo.hermes.providers.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.ui.calendar.AlertReceiver;

/**
 * The reminder alerts of calendar instances (table cal_alerts). Alert states: 0 scheduled,
 * 1 fired, 2 dismissed.
 */
public class CalendarAlerts {

    public static final Uri alertsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/calendar_alerts");

    private static final String[] ID_STATE = { "cal_alerts._id", "state" };

    /**
     * The instances whose reminder falls into [start, end], still running at now, and without an
     * alert row for that alarm time yet; run directly on the calendar database.
     */
    public static String buildQuery(long start, long end, long now) {
        return "SELECT utc_begin-(reminder*60000) AS myAlarmTime, cal_instances.event_id AS eventId,"
                + " utc_begin, utc_end, title, allday, reminder"
                + " FROM cal_instances INNER JOIN eas_calendar ON (eas_calendar._id=cal_instances.event_id)"
                + " WHERE reminder IS NOT NULL AND reminder>=0"
                + " AND myAlarmTime>=" + start + " AND myAlarmTime<=" + end
                + " AND utc_end>=" + now
                + " AND 0=(SELECT count(*) FROM cal_alerts CA WHERE CA.event_id=cal_instances.event_id"
                + " AND CA.begin=cal_instances.utc_begin AND CA.alarmTime=myAlarmTime)"
                + " ORDER BY myAlarmTime,utc_begin,title";
    }

    /**
     * 0 when an alert of this instance already fired or was dismissed, 1 when one is scheduled,
     * 2 when there is none.
     */
    public static int alertStatus(ContentResolver resolver, long eventId, long begin) {
        int status = 2;
        Cursor c = resolver.query(alertsUri, ID_STATE, "event_id=? AND begin=?",
                new String[] { String.valueOf(eventId), String.valueOf(begin) }, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (c.getInt(1) != 0) {
                        return 0;
                    }
                    status = 1;
                }
            } finally {
                c.close();
            }
        }
        return status;
    }

    /** The id of the scheduled alert of this instance, 0 if there is none. */
    public static long alertId(ContentResolver resolver, long eventId, long begin) {
        Cursor c = resolver.query(alertsUri, ID_STATE, "event_id=? AND begin=? AND state=0",
                new String[] { String.valueOf(eventId), String.valueOf(begin) }, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return 0;
    }

    public static Uri insertAlert(ContentResolver resolver, long eventId, long begin, long end,
            long alarmTime, int minutes) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("begin", begin);
        values.put("end", end);
        values.put("alarmTime", alarmTime);
        values.put("creationTime", System.currentTimeMillis());
        values.put("receivedTime", 0);
        values.put("notifyTime", 0);
        values.put("state", 0);
        values.put("minutes", minutes);
        try {
            return resolver.insert(alertsUri, values);
        } catch (android.database.SQLException e) {
            return null;
        }
    }

    /** Reschedules an alert row (also a snoozed one): new times, state back to 0. */
    public static boolean updateAlert(ContentResolver resolver, Uri alert, long begin, long end,
            long alarmTime, Integer minutes) {
        ContentValues values = new ContentValues();
        values.put("begin", begin);
        values.put("end", end);
        values.put("alarmTime", alarmTime);
        values.put("state", 0);
        if (minutes != null) {
            values.put("minutes", minutes);
        }
        return resolver.update(alert, values, null, null) > 0;
    }

    public static void dismiss(ContentResolver resolver, long alertId) {
        ContentValues values = new ContentValues();
        values.put("state", 2);
        resolver.update(ContentUris.withAppendedId(alertsUri, alertId), values, null, null);
    }

    /** Hands every scheduled alert that is still ahead to the AlarmManager again. */
    public static void scheduleAlarms(ContentResolver resolver, Context context, AlarmManager manager) {
        Cursor c = resolver.query(alertsUri, new String[] { "cal_alerts._id", "begin", "end", "alarmTime" },
                "state=0 AND alarmTime>=?", new String[] { String.valueOf(System.currentTimeMillis()) }, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                Intent intent = new Intent(context, AlertReceiver.class);
                intent.setData(ContentUris.withAppendedId(alertsUri, c.getLong(0)));
                intent.setAction("com.dorrezo.hermes.intent.action.EVENT_REMINDER");
                intent.putExtra("dtstart", c.getLong(1));
                intent.putExtra("dtend", c.getLong(2));
                PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                manager.set(AlarmManager.RTC_WAKEUP, c.getLong(3), pending);
            }
        } finally {
            c.close();
        }
    }
}

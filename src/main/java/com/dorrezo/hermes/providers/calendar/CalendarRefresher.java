package com.dorrezo.hermes.providers.calendar;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dorrezo.hermes.providers.helper.FolderColorCache;
import com.dorrezo.hermes.util.EasAttendees;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasExceptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calendar helpers for the screens and the engine: the colour cache refresh, the snooze alarms
 * kept per alert, the edit policy of meetings, and the attendee and exception rows of an event.
 */
public class CalendarRefresher {

    private static final HashMap<Long, PendingIntent> snoozed = new HashMap<Long, PendingIntent>();

    public static void refresh(ContentResolver resolver) {
        new FolderColorCache().refreshCache(resolver);
    }

    public static synchronized void store(long alertId, PendingIntent intent) {
        snoozed.put(alertId, intent);
    }

    /** Cancels the snooze alarm kept for this alert, if any. */
    public static synchronized void clear(long alertId) {
        PendingIntent intent = snoozed.remove(alertId);
        if (intent != null) {
            intent.cancel();
        }
    }

    public static synchronized void clearAll() {
        for (PendingIntent intent : snoozed.values()) {
            intent.cancel();
        }
        snoozed.clear();
    }

    /** Received (3) meetings are the organizer's: a recurring one is not deleted here. */
    public static boolean canDelete(long meetingStatus, boolean isRecurring) {
        return !(EasCalendars.isReceivedMeeting(meetingStatus) && isRecurring);
    }

    /** Received (3) and cancelled (5, 7) meetings are not changed here. */
    public static boolean canModify(long meetingStatus, boolean isRecurring) {
        return !(EasCalendars.isReceivedMeeting(meetingStatus) || EasCalendars.isCancelledMeeting(meetingStatus));
    }

    /** The eas_attendees rows of an event (name, email, status, type). */
    public static ContentValues[] getAttendees(Context context, long eventId) {
        return rows(context.getContentResolver().query(EasAttendees.easAttendeesUri,
                new String[] { "name", "email", "status", "type" }, "event_id=?",
                new String[] { String.valueOf(eventId) }, null));
    }

    /** The eas_exception rows of an event. */
    public static ContentValues[] getExceptions(Context context, long eventId) {
        return rows(context.getContentResolver().query(EasExceptions.exceptionsUri, null, "event_id=?",
                new String[] { String.valueOf(eventId) }, null));
    }

    private static ContentValues[] rows(Cursor c) {
        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    list.add(values);
                }
            } finally {
                c.close();
            }
        }
        return list.toArray(new ContentValues[list.size()]);
    }
}

package com.dorrezo.hermes.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorrezo.hermes.providers.alerts.CalendarAlerts;
import com.dorrezo.hermes.providers.calendar.CalendarInstances;
import com.dorrezo.hermes.providers.helper.TimeZoneNames;
import com.dorrezo.hermes.util.EasCalendarCommands;
import com.dorrezo.hermes.util.EasCalendarFolders;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasExceptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EasCalendarsProviderTest {

    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    private static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }

    @Test
    public void recurringEventWithExceptionsExpandsSchedulesAlertAndQueuesEdit() throws Exception {
        Robolectric.setupContentProvider(EasCalendarsProvider.class, "com.dorrezo.hermes.providers.eas_calendars");
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver cr = context.getContentResolver();

        ContentValues folder = new ContentValues();
        folder.put("folder_id", "cal1");
        folder.put("parent_id", "0");
        folder.put("display_name", "Calendar");
        folder.put("folder_kind", 4);
        folder.put("folder_type", 8);
        cr.insert(EasCalendarFolders.foldersUri, folder);

        // a daily series of 10 from the sync, starting in an hour, with a 15 minute reminder
        long start = (System.currentTimeMillis() / 60000 + 60) * 60000;
        ContentValues event = new ContentValues();
        event.put("folder_id", "cal1");
        event.put("item_id", "1:1");
        event.put("uid", "uid-1");
        event.put("dt_stamp", utc(start));
        event.put("title", "Standup");
        event.put("dtstart", utc(start));
        event.put("dtend", utc(start + HOUR));
        event.put("timezone", TimeZoneNames.getDisplayName(TimeZone.getTimeZone("Europe/Berlin")));
        event.put("recurrence_type", 0);
        event.put("recurrence_occurrences", 10);
        event.put("reminder", 15);
        long eventId = ContentUris.parseId(cr.insert(EasCalendars.serverCalendarsUri, event));

        // day 2 moved by four hours, day 3 deleted
        ContentValues moved = new ContentValues();
        moved.put("event_id", eventId);
        moved.put("exception_start_time", utc(start + 2 * DAY));
        moved.put("start_time", utc(start + 2 * DAY + 4 * HOUR));
        moved.put("end_time", utc(start + 2 * DAY + 5 * HOUR));
        moved.put("subject", "Moved standup");
        cr.insert(EasExceptions.serverExceptionsUri, moved);
        ContentValues deleted = new ContentValues();
        deleted.put("event_id", eventId);
        deleted.put("exception_start_time", utc(start + 3 * DAY));
        deleted.put("is_deleted", 1);
        cr.insert(EasExceptions.serverExceptionsUri, deleted);

        ArrayList<Long> begins = new ArrayList<Long>();
        ArrayList<String> titles = new ArrayList<String>();
        Cursor c = CalendarInstances.query(cr, new String[] { "title", "utc_begin" }, start - HOUR,
                start + 7 * DAY - HOUR, 0, null, "utc_begin ASC");
        while (c.moveToNext()) {
            titles.add(c.getString(0));
            begins.add(c.getLong(1));
        }
        c.close();
        assertEquals(6, begins.size());
        assertEquals(Long.valueOf(start), begins.get(0));
        assertEquals(Long.valueOf(start + DAY), begins.get(1));
        assertEquals(Long.valueOf(start + 2 * DAY + 4 * HOUR), begins.get(2));
        assertEquals("Moved standup", titles.get(2));
        assertEquals(Long.valueOf(start + 4 * DAY), begins.get(3));
        assertEquals(Long.valueOf(start + 6 * DAY), begins.get(5));

        // a local edit marks the event dirty and queues an update command for the sync
        ContentValues edit = new ContentValues();
        edit.put("title", "Daily standup");
        edit.put("reminder", 15);
        assertEquals(1, cr.update(ContentUris.withAppendedId(EasCalendars.calendarsUri, eventId), edit, null, null));
        Cursor cmd = cr.query(EasCalendarCommands.commandsUri, new String[] { "command", "folder_kind" },
                "item_rowid=?", new String[] { String.valueOf(eventId) }, null);
        assertTrue(cmd.moveToFirst());
        assertEquals(200, cmd.getInt(0));
        assertEquals(4, cmd.getInt(1));
        cmd.close();
        boolean queued = false;
        for (Intent i : Shadows.shadowOf((android.app.Application) context).getBroadcastIntents()) {
            queued |= "com.dorrezo.hermes.intent.action.COMMAND_QUEUED".equals(i.getAction())
                    && i.getIntExtra("FolderKind", 0) == 4;
        }
        assertTrue(queued);

        // the reminder edit reschedules alarms on a thread: the alert of the first instance
        String[] id = { String.valueOf(eventId) };
        Cursor a = cr.query(CalendarAlerts.alertsUri, new String[] { "alarmTime", "begin", "state" }, "event_id=?", id, null);
        for (long end = System.currentTimeMillis() + 90000; a.getCount() == 0 && System.currentTimeMillis() < end; ) {
            a.close();
            Thread.sleep(50);
            a = cr.query(CalendarAlerts.alertsUri, new String[] { "alarmTime", "begin", "state" }, "event_id=?", id, null);
        }
        assertTrue(a.moveToFirst());
        long alarmTime = a.getLong(0);
        assertEquals(start, a.getLong(1));
        assertEquals(0, a.getInt(2));
        a.close();
        assertEquals(start - 15 * 60000, alarmTime);
        // set in the same transaction as the row
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        boolean reminder = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent i = Shadows.shadowOf(alarm.operation).getSavedIntent();
            reminder |= "com.dorrezo.hermes.intent.action.EVENT_REMINDER".equals(i.getAction())
                    && alarm.triggerAtTime == alarmTime;
        }
        assertTrue(reminder);
    }

    @Test
    public void oneCalendarsInstancesLeaveTheOtherCalendarsToAllCalendars() throws Exception {
        Robolectric.setupContentProvider(EasCalendarsProvider.class, "com.dorrezo.hermes.providers.eas_calendars");
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

        // two calendars with one event each, tomorrow
        long start = (System.currentTimeMillis() / HOUR + 24) * HOUR;
        long[] folders = new long[2];
        for (int i = 0; i < 2; i++) {
            ContentValues folder = new ContentValues();
            folder.put("folder_id", "cal" + i);
            folder.put("parent_id", "0");
            folder.put("display_name", "Calendar " + i);
            folder.put("folder_kind", 4);
            folder.put("folder_type", i == 0 ? 8 : 13);
            folders[i] = ContentUris.parseId(cr.insert(EasCalendarFolders.foldersUri, folder));
            ContentValues event = new ContentValues();
            event.put("folder_id", "cal" + i);
            event.put("item_id", i + ":1");
            event.put("uid", "uid-" + i);
            event.put("dt_stamp", utc(start));
            event.put("title", "Event " + i);
            event.put("dtstart", utc(start + i * HOUR));
            event.put("dtend", utc(start + (i + 1) * HOUR));
            event.put("timezone", TimeZoneNames.getDisplayName(TimeZone.getTimeZone("Europe/Berlin")));
            cr.insert(EasCalendars.serverCalendarsUri, event);
        }

        // the first calendar alone, then all calendars over the same days
        Cursor one = CalendarInstances.query(cr, new String[] { "title" }, start - DAY, start + DAY, folders[0], null, null);
        assertEquals(1, one.getCount());
        one.close();
        ArrayList<String> titles = new ArrayList<String>();
        Cursor all = CalendarInstances.query(cr, new String[] { "title" }, start - DAY, start + DAY, 0, null, "utc_begin ASC");
        while (all.moveToNext()) {
            titles.add(all.getString(0));
        }
        all.close();
        assertEquals("[Event 0, Event 1]", titles.toString());
    }
}

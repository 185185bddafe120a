package com.dorrezo.hermes.ui.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;

import com.dorrezo.hermes.providers.helper.TimeZoneNames;
import com.dorrezo.hermes.start.AndroidHost;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.EasAttendees;
import com.dorrezo.hermes.util.EasCalendarFolders;
import com.dorrezo.hermes.util.EasCalendars;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the calendar tests share: the server replacement with Alice and Bob, Alice's account set
 * up through the wizard, her calendar synced from the server. The stand-in's seeding has no
 * recurrence, so repeating series are stored in the calendar provider as the app stores a new
 * event (the sync then takes them to the server).
 */
final class CalendarFixture {
    static final long HOUR = 3600000L;
    static final long DAY = 24 * HOUR;
    static final String ALICE = UiFixture.ALICE;
    static final String BOB = "bob@example.com";

    final EasServer server;
    final AndroidHost host = new AndroidHost(null);
    final ContentResolver cr = host.app.getContentResolver();
    long calendar;
    private int items = 100;

    CalendarFixture() {
        server = UiFixture.startServer();
        server.addUser(BOB, "pw", "Bob Jones");
    }

    /** Stops the server and ends the app's work, so the next test starts with no account or engine state left. */
    void stop() {
        UiFixture.stop(server);
    }

    /** The wizard, then the first sync of the calendar. */
    void setUp() {
        UiFixture.setUpAccount(host, server);
        UiFixture.await(host, "the calendar folder", () -> UiFixture.rowId(host, EasCalendarFolders.foldersUri,
                "folder_type=8") != -1);
        calendar = UiFixture.rowId(host, EasCalendarFolders.foldersUri, "folder_type=8");
    }

    /** Waits until the event with this title is in the calendar, and gives its row id. */
    long await(final String title) {
        UiFixture.await(host, title + " synced", () -> UiFixture.rowId(host, EasCalendars.calendarsUri, "title=?", title) != -1);
        return UiFixture.rowId(host, EasCalendars.calendarsUri, "title=?", title);
    }

    /** Sync now, as the calendar menu asks for it. */
    void sync() {
        host.app.startService(new Intent("com.dorrezo.hermes.intent.action.SYNC_ITEMS").setPackage(host.app.getPackageName())
                .putExtra("FolderKind", 4).putExtra("RunImmediately", true));
        host.settle();
    }

    /** Sync now, then wait until the event has reached the server and has no local change left. */
    void synced(final long id) {
        sync();
        UiFixture.await(host, "event " + id + " synced", () -> {
            Cursor c = cr.query(ContentUris.withAppendedId(EasCalendars.calendarsUri, id), new String[] { "item_id", "sync_dirty" },
                    null, null, null);
            try {
                return c.moveToFirst() && c.getString(0) != null && c.getInt(1) == 0;
            } finally {
                c.close();
            }
        });
    }

    /** Alice's calendar item with this title on the server, or null. */
    EasServer.Item serverItem(String title) {
        for (EasServer.Item i : server.items(ALICE, "Calendar")) {
            if (title.equals(i.get("Subject"))) {
                return i;
            }
        }
        return null;
    }

    static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Today (plus days) at this hour, local time. */
    static long at(int days, int hour) {
        Time t = new Time();
        t.set(System.currentTimeMillis());
        t.monthDay += days;
        t.hour = hour;
        t.minute = 0;
        t.second = 0;
        return t.normalize(true);
    }

    /** A new event (a repeating series) of Alice's calendar; more columns as name, value pairs. */
    long series(String title, long start, long end, Object... columns) {
        ContentValues v = new ContentValues();
        v.put("folder_id", folderId());
        v.put("uid", "uid-" + (++items));
        v.put("dt_stamp", utc(start));
        v.put("title", title);
        v.put("dtstart", utc(start));
        v.put("dtend", utc(end));
        v.put("timezone", TimeZoneNames.getDisplayName(TimeZone.getDefault()));
        for (int i = 0; i < columns.length; i += 2) {
            v.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        return ContentUris.parseId(cr.insert(EasCalendars.calendarsUri, v));
    }

    private String folderId() {
        Cursor c = cr.query(ContentUris.withAppendedId(EasCalendarFolders.foldersUri, calendar), new String[] { "folder_id" },
                null, null, null);
        try {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    void attendee(long eventId, String name, String email, int status) {
        ContentValues v = new ContentValues();
        v.put("event_id", eventId);
        v.put("name", name);
        v.put("email", email);
        v.put("status", status);
        v.put("type", 1);
        cr.insert(EasAttendees.easAttendeesUri, v);
    }
}

package com.dorrezo.hermes.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;
import android.widget.Spinner;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.stubs.eas.EasServer;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasExceptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Create and edit: a weekly event with a reminder reaches the server; a change of one occurrence
 * writes an exception of the series, which reaches the server too; an end before the start is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEventTest extends AbstractCalendarTest {

    @Test
    public void newWeeklyEventOccurrenceEditAndEndBeforeStart() {
        f.setUp();

        // a new event, weekly with the default reminder (10 minutes)
        long start = CalendarFixture.at(1, 8);
        EditEvent edit = editor(f, new Intent(Intent.ACTION_EDIT).putExtra("beginTime", start));
        f.host.type("title", "Gym");
        ((Spinner) edit.findViewById(R.id.repeats)).setSelection(3);
        f.host.click("save");
        long id = f.await("Gym");
        ContentValues saved = row(f, id);
        Time t = new Time();
        t.set(start);
        assertEquals("1", saved.getAsString("recurrence_type"));
        assertEquals(String.valueOf(1 << t.weekDay), saved.getAsString("recurrence_day_of_week"));
        assertTrue(saved.getAsString("rrule").startsWith("FREQ=WEEKLY;BYDAY="));
        assertEquals("10", saved.getAsString("reminder"));
        assertEquals(Long.valueOf(start), saved.getAsLong("start_time_millis"));
        f.synced(id);
        EasServer.Item gym = f.serverItem("Gym");
        assertEquals("1", gym.get("Recurrence_Type"));
        assertEquals("10", gym.get("Reminder_MinsBefore"));

        // its second occurrence changes: an exception of the series, on the server too
        long second = start + 7 * CalendarFixture.DAY;
        edit = editor(f, new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(EasCalendars.calendarsUri, id))
                .putExtra("beginTime", second).putExtra("endTime", second + CalendarFixture.HOUR).putExtra("modify_time", 1));
        f.host.type("title", "Gym (pool)");
        f.host.click("save");
        Cursor ex = f.cr.query(EasExceptions.exceptionsUri, new String[] { "subject", "exception_start_time_millis" },
                "event_id=?", new String[] { String.valueOf(id) }, null);
        assertTrue(ex.moveToFirst());
        assertEquals("Gym (pool)", ex.getString(0));
        assertEquals(second, ex.getLong(1));
        ex.close();
        assertEquals("1", row(f, id).getAsString("exceptions_count"));
        f.sync();
        UiFixture.await(f.host, "the exception on the server", () -> f.serverItem("Gym").get("Exception_StartTime") != null);

        // an end date before the start is refused: the end stays at the start
        edit = editor(f, new Intent(Intent.ACTION_EDIT).putExtra("beginTime", start));
        Time before = new Time(edit.startTime);
        before.monthDay -= 2;
        before.normalize(true);
        new EventDateSetListener(edit, edit.endDateButton).onDateSet(null, before.year, before.month, before.monthDay);
        assertEquals(edit.startTime.toMillis(false), edit.endTime.toMillis(false));
        // and an end before the start is not saved
        edit.endTime.set(before);
        f.host.type("title", "Backwards");
        f.host.click("save");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(edit.isFinishing());
        assertEquals(-1, UiFixture.rowId(f.host, EasCalendars.calendarsUri, "title=?", "Backwards"));
    }

    static EditEvent editor(CalendarFixture f, Intent intent) {
        final EditEvent edit = (EditEvent) f.host.start(intent.setClass(f.host.app, EditEvent.class)
                .putExtra("FolderRowId", f.calendar));
        UiFixture.await(f.host, "calendars", () -> edit.calendarsLoaded);
        return edit;
    }

    static ContentValues row(CalendarFixture f, long id) {
        Cursor c = f.cr.query(ContentUris.withAppendedId(EasCalendars.calendarsUri, id), null, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            ContentValues v = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(c, v);
            return v;
        } finally {
            c.close();
        }
    }
}

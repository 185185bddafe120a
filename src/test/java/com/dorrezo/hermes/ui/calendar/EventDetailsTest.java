package com.dorrezo.hermes.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.util.EasCalendars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Event details: title, time, location, repeat text and attendees; reply and reply all by mail. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailsTest extends AbstractCalendarTest {

    @Test
    public void detailsShowTheEventAndReplyByMail() {
        f.setUp();
        long start = CalendarFixture.at(1, 9);
        Time t = new Time();
        t.set(start);
        long id = f.series("Design review", start, start + CalendarFixture.HOUR, "eventLocation", "Room 1",
                "organizer_email", "bob@example.com", "organizer_name", "Bob Jones", "recurrence_type", 1,
                "recurrence_occurrences", 4, "recurrence_day_of_week", 1 << t.weekDay);
        f.attendee(id, "Carol White", "carol@example.com", 3);
        f.synced(id);

        EventInfoActivity info = (EventInfoActivity) f.host.start(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(EasCalendars.calendarsUri, id)).setClass(f.host.app, EventInfoActivity.class)
                .putExtra("beginTime", start).putExtra("endTime", start + CalendarFixture.HOUR)
                .putExtra("FolderRowId", f.calendar));
        assertEquals("Design review", text(info, R.id.title));
        assertEquals("Bob Jones <bob@example.com>", text(info, R.id.from));
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | (android.text.format.DateFormat.is24HourFormat(info) ? DateUtils.FORMAT_24HOUR : 0);
        assertEquals(DateUtils.formatDateRange(info, start, start + CalendarFixture.HOUR, flags), text(info, R.id.when));
        assertEquals("Room 1", text(info, R.id.where));
        assertEquals("Weekly on " + DateUtils.getDayOfWeekString(t.weekDay + 1, DateUtils.LENGTH_LONG) + "; 4 times",
                text(info, R.id.repeat));
        ViewGroup attendees = (ViewGroup) info.findViewById(R.id.attendees_items_container);
        assertEquals(1, attendees.getChildCount());
        assertEquals("carol@example.com", attendees.getChildAt(0).getTag());
        assertEquals("Accepted", ((TextView) attendees.getChildAt(0).findViewById(R.id.attendees_status)).getText());

        info.onOptionsItemSelected(new RoboMenuItem(5));
        Intent reply = shadowOf(f.host.app).getNextStartedActivity();
        assertEquals("com.dorrezo.hermes.intent.action.MEETING_REPLY", reply.getAction());
        assertEquals("\"Bob Jones\" <bob@example.com>", reply.getStringExtra("To"));
        assertEquals("Design review", reply.getStringExtra("Subject"));

        info.onOptionsItemSelected(new RoboMenuItem(6));
        Intent replyAll = shadowOf(f.host.app).getNextStartedActivity();
        assertEquals("com.dorrezo.hermes.intent.action.MEETING_REPLY_ALL", replyAll.getAction());
        assertTrue(replyAll.getStringExtra("To").contains("carol@example.com"));
        assertTrue(replyAll.getStringExtra("To").contains("bob@example.com"));
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

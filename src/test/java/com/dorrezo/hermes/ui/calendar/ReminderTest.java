package com.dorrezo.hermes.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dorrezo.hermes.providers.alerts.CalendarAlerts;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.EasCalendars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Reminders: at the reminder time the alert shows; snooze and dismiss. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AbstractCalendarTest {

    @Test
    public void alertShowsAndIsSnoozedThenDismissed() throws Exception {
        long start = (System.currentTimeMillis() / 60000 + 20) * 60000;
        String serverId = f.server.addEvent(CalendarFixture.ALICE, "Dentist", new java.util.Date(start),
                new java.util.Date(start + CalendarFixture.HOUR), "Main St");
        f.server.changeItem(CalendarFixture.ALICE, serverId, "Calendar:Reminder_MinsBefore", "15");
        f.setUp();
        final long id = f.await("Dentist");
        // the provider schedules the next reminder alarms (as EasCalendarReceiver has it do)
        f.cr.update(EasCalendars.scheduleAlarmRemoveUri, new ContentValues(), null, null);
        UiFixture.await(f.host, "the reminder alarm", () -> alarm(f) != null);
        final ShadowAlarmManager.ScheduledAlarm alarm = alarm(f);
        assertEquals(start - 15 * 60000, alarm.triggerAtTime);

        // the alarm goes off: notification 101 and the alert screen
        alarm.operation.send();
        UiFixture.await(f.host, "the alert screen", () -> f.host.top() instanceof AlertActivity
                && ((AlertActivity) f.host.top()).alertCursor != null);
        NotificationManager nm = (NotificationManager) f.host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(101));
        assertEquals(1, state(f, id));
        assertTrue(f.host.describe(f.host.top()).contains("Dentist"));

        // snooze all: the alert is scheduled again five minutes from now
        long now = System.currentTimeMillis();
        f.host.click("snooze_all");
        assertEquals(0, state(f, id));
        assertTrue(alarm(f).triggerAtTime >= now + 5 * 60000);
        assertTrue(shadowOf(nm).getNotification(101) == null);

        // it goes off again and is dismissed
        alarm(f).operation.send();
        UiFixture.await(f.host, "the alert screen again", () -> f.host.top() instanceof AlertActivity
                && ((AlertActivity) f.host.top()).alertCursor != null
                && ((AlertActivity) f.host.top()).alertCursor.getCount() == 1);
        f.host.click("dismiss_all");
        assertEquals(2, state(f, id));
    }

    // the latest reminder alarm: after a snooze, the original one may still be listed
    static ShadowAlarmManager.ScheduledAlarm alarm(CalendarFixture f) {
        ShadowAlarmManager.ScheduledAlarm latest = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(f.host.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if ("com.dorrezo.hermes.intent.action.EVENT_REMINDER".equals(i.getAction())
                    && (latest == null || a.triggerAtTime > latest.triggerAtTime)) {
                latest = a;
            }
        }
        return latest;
    }

    static int state(CalendarFixture f, long eventId) {
        Cursor c = f.cr.query(CalendarAlerts.alertsUri, new String[] { "state" }, "event_id=?",
                new String[] { String.valueOf(eventId) }, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}

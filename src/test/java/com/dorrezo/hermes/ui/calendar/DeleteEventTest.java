package com.dorrezo.hermes.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.Time;

import com.dorrezo.hermes.providers.calendar.CalendarInstances;
import com.dorrezo.hermes.ui.common.UiFixture;
import com.dorrezo.hermes.util.EasExceptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Delete: one occurrence of a synced series, then the whole series. */
@RunWith(RobolectricTestRunner.class)
public class DeleteEventTest extends AbstractCalendarTest {

    @Test
    public void oneOccurrenceThenTheWholeSeries() {
        f.setUp();
        long start = CalendarFixture.at(1, 16);
        Time t = new Time();
        t.set(start);
        long series = f.series("Yoga", start, start + CalendarFixture.HOUR, "recurrence_type", 1,
                "recurrence_occurrences", 3, "recurrence_day_of_week", 1 << t.weekDay);
        f.synced(series);
        long second = start + 7 * CalendarFixture.DAY;

        // this occurrence only: a deleted exception, the occurrence is gone
        EventInfoActivity info = MeetingTest.open(f, series, second);
        info.onOptionsItemSelected(new RoboMenuItem(4));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        f.host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        Cursor ex = f.cr.query(EasExceptions.exceptionsUri, new String[] { "is_deleted", "exception_start_time_millis" },
                "event_id=?", new String[] { String.valueOf(series) }, null);
        assertTrue(ex.moveToFirst());
        assertEquals(1, ex.getInt(0));
        assertEquals(second, ex.getLong(1));
        ex.close();
        assertEquals(2, occurrences(f, start));
        assertTrue(info.isFinishing());

        // the whole series: gone here and on the server
        info = MeetingTest.open(f, series, start);
        info.onOptionsItemSelected(new RoboMenuItem(4));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        f.host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        f.sync();
        UiFixture.await(f.host, "the series deleted", () -> f.serverItem("Yoga") == null && occurrences(f, start) == 0);
    }

    static int occurrences(CalendarFixture f, long from) {
        Cursor c = CalendarInstances.query(f.cr, new String[] { "utc_begin" }, from - CalendarFixture.HOUR,
                from + 30 * CalendarFixture.DAY, 0, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}

package com.dorrezo.hermes.providers.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RecurrenceExpanderTest {

    private static Time wallClock(int year, int month, int day, int hour) {
        Time t = new Time();
        t.year = year;
        t.month = month - 1;
        t.monthDay = day;
        t.hour = hour;
        return t;
    }

    private static long at(TimeZone zone, int year, int month, int day, int hour) {
        GregorianCalendar c = new GregorianCalendar(zone);
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void lastFridayOfTheMonthCountsThree() throws Exception {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        RecurrenceSet set = new RecurrenceSet("FREQ=MONTHLY;BYDAY=-1FR;COUNT=3", null, null, null);
        long[] dates = new RecurrenceExpander().expand(wallClock(2024, 1, 26, 12), set, 0, Long.MAX_VALUE - 1, utc);
        assertArrayEquals(new long[] { at(utc, 2024, 1, 26, 12), at(utc, 2024, 2, 23, 12), at(utc, 2024, 3, 29, 12) }, dates);
        assertEquals(at(utc, 2024, 3, 29, 12),
                new RecurrenceExpander().findLastOccurrence(wallClock(2024, 1, 26, 12), set, utc));
    }

    @Test
    public void weeklyRuleKeepsTheWallClockAcrossDstAndStopsAtUntil() throws Exception {
        TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
        RecurrenceSet set = new RecurrenceSet("FREQ=WEEKLY;BYDAY=MO,WE;UNTIL=20240403T000000Z", null, null,
                "20240320T080000Z");
        long[] dates = new RecurrenceExpander().expand(wallClock(2024, 3, 18, 9), set, 0, Long.MAX_VALUE - 1, berlin);
        assertArrayEquals(new long[] { at(berlin, 2024, 3, 18, 9), at(berlin, 2024, 3, 25, 9),
                at(berlin, 2024, 3, 27, 9), at(berlin, 2024, 4, 1, 9) }, dates);
    }

    @Test
    public void zoneRecordIsReadBackByTheParser() {
        MsTimeZoneParser parser = new MsTimeZoneParser(TimeZoneNames.getDisplayName(TimeZone.getTimeZone("Europe/Berlin")));
        TimeZone zone = parser.getTimeZone();
        assertEquals(3600000, zone.getRawOffset());
        assertEquals(60, parser.getBias());
        assertEquals(60, parser.getDstDelta());
        assertTrue(zone.inDaylightTime(new java.util.Date(at(TimeZone.getTimeZone("UTC"), 2024, 7, 1, 12))));
        assertTrue(!zone.inDaylightTime(new java.util.Date(at(TimeZone.getTimeZone("UTC"), 2024, 1, 15, 12))));
        assertEquals("RRULE:FREQ=YEARLY;WKST=MO;INTERVAL=1;BYMONTH=10;BYDAY=-1SU", parser.getDaylightRule());
        // the last Sunday of March 1960, 02:00
        assertEquals("19600327T020000", parser.getStandardStart());
    }
}

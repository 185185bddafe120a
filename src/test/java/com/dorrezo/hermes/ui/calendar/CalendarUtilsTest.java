package com.dorrezo.hermes.ui.calendar;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** iCalendar times written for events: all-day times keep their wall clock, others are the instant in UTC. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {

    private static final long MIDNIGHT_UTC_2020 = 1577836800000L; // 2020-01-01T00:00:00Z

    @Test
    public void allDayTimeShiftsTheWallClockIntoTheZone() {
        TimeZone plusTwo = TimeZone.getTimeZone("GMT+02:00");
        assertEquals("20191231T220000Z", CalendarUtils.formatIcalTime(true, plusTwo, MIDNIGHT_UTC_2020));
    }

    @Test
    public void timedEventIsTheInstantInUtc() {
        TimeZone plusTwo = TimeZone.getTimeZone("GMT+02:00");
        assertEquals("20200101T000000Z", CalendarUtils.formatIcalTime(false, plusTwo, MIDNIGHT_UTC_2020));
    }
}

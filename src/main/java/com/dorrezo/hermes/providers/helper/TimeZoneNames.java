package com.dorrezo.hermes.providers.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a java.util.TimeZone as the base64 Microsoft TIME_ZONE_INFORMATION record that EAS uses
 * for an event's zone (and that MsTimeZoneParser reads back): Bias, StandardName, StandardDate,
 * StandardBias, DaylightName, DaylightDate, DaylightBias, 172 bytes in all. The transition dates are
 * the zone's DST rules of the current year, written in the recurring form (year 0, week of month,
 * 5 = last).
 */
public class TimeZoneNames {

    public static final String[] weekdayCodes = {
        "SU", "MO", "TU", "WE", "TH", "FR", "SA"
    };

    private static final long HOUR = 3600000L;

    public static String getDisplayName(TimeZone zone) {
        byte[] record = new byte[172];
        int pos = 0;
        pos = putInt32(record, pos, -zone.getRawOffset() / 60000);
        pos = putName(record, pos, zone.getDisplayName(false, TimeZone.LONG, Locale.US));

        long toStandard = 0;
        long toDaylight = 0;
        if (zone.useDaylightTime()) {
            int year = Calendar.getInstance(zone).get(Calendar.YEAR);
            GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal.clear();
            cal.set(year, Calendar.JANUARY, 1);
            long start = cal.getTimeInMillis();
            cal.set(year + 1, Calendar.JANUARY, 1);
            long end = cal.getTimeInMillis();
            toDaylight = findTransition(zone, start, end, true);
            toStandard = findTransition(zone, start, end, false);
        }
        boolean hasDst = toDaylight != 0 && toStandard != 0;

        pos = putTransition(record, pos, zone, hasDst ? toStandard : 0);
        pos = putInt32(record, pos, 0);
        pos = putName(record, pos, zone.getDisplayName(true, TimeZone.LONG, Locale.US));
        pos = putTransition(record, pos, zone, hasDst ? toDaylight : 0);
        putInt32(record, pos, hasDst ? -zone.getDSTSavings() / 60000 : 0);

        return Base64.encodeToString(record, Base64.NO_WRAP);
    }

    /**
     * The first instant in [start, end) at which the zone enters (intoDaylight) or leaves DST, or
     * 0 if there is none. Searched by day, then hour, then minute.
     */
    private static long findTransition(TimeZone zone, long start, long end, boolean intoDaylight) {
        long step = 24 * HOUR;
        long t = start;
        while (t < end) {
            long next = t + step;
            boolean before = zone.inDaylightTime(new java.util.Date(t));
            boolean after = zone.inDaylightTime(new java.util.Date(next));
            if (before != intoDaylight && after == intoDaylight) {
                if (step == 60000L) {
                    return next;
                }
                step = step == 24 * HOUR ? HOUR : 60000L;
                continue;
            }
            t = next;
        }
        return 0;
    }

    /** A SYSTEMTIME: year 0, month, day of week (0 = Sunday), week of month, hour, minute, 0, 0. */
    private static int putTransition(byte[] record, int pos, TimeZone zone, long transition) {
        if (transition == 0) {
            return pos + 16;
        }
        // Windows gives the wall-clock time just before the change.
        GregorianCalendar local = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        local.setTimeInMillis(transition + zone.getOffset(transition - 1));
        int dayOfMonth = local.get(Calendar.DAY_OF_MONTH);
        int week = (dayOfMonth - 1) / 7 + 1;
        if (dayOfMonth + 7 > local.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            week = 5;
        }
        pos = putInt16(record, pos, 0);
        pos = putInt16(record, pos, local.get(Calendar.MONTH) + 1);
        pos = putInt16(record, pos, local.get(Calendar.DAY_OF_WEEK) - 1);
        pos = putInt16(record, pos, week);
        pos = putInt16(record, pos, local.get(Calendar.HOUR_OF_DAY));
        pos = putInt16(record, pos, local.get(Calendar.MINUTE));
        pos = putInt16(record, pos, 0);
        return putInt16(record, pos, 0);
    }

    /** 32 UTF-16LE characters, zero padded; at most 31 are used so the name stays terminated. */
    private static int putName(byte[] record, int pos, String name) {
        if (name != null) {
            if (name.length() > 31) {
                name = name.substring(0, 31);
            }
            try {
                byte[] bytes = name.getBytes("UTF-16LE");
                System.arraycopy(bytes, 0, record, pos, bytes.length);
            } catch (UnsupportedEncodingException e) {
                // UTF-16LE is always present
            }
        }
        return pos + 64;
    }

    private static int putInt16(byte[] record, int pos, int value) {
        record[pos] = (byte) value;
        record[pos + 1] = (byte) (value >> 8);
        return pos + 2;
    }

    private static int putInt32(byte[] record, int pos, int value) {
        pos = putInt16(record, pos, value);
        return putInt16(record, pos, value >> 16);
    }
}

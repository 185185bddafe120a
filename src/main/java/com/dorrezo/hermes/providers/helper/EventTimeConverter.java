package com.dorrezo.hermes.providers.helper;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Brings the time columns of an event into the stored form, for EventDbHelper.prepareValues.
 * dtstart/dtend are RFC 2445 texts ("yyyyMMddTHHmmssZ" in UTC, without Z wall clock in the
 * event's zone, or a bare date); start_time_millis/end_time_millis are the UTC instants. All-day
 * events are stored at UTC midnight of their date, as their instances are computed in UTC.
 */
public class EventTimeConverter {

    /**
     * Fills the millis from the texts (or the texts from the millis), snaps all-day events to UTC
     * midnight and puts the zone record into timezone when it is missing.
     */
    public static ContentValues normalize(ContentValues values, TimeZone zone, TimeZoneFormatter formatter) {
        Integer allday = values.getAsInteger("allday");
        boolean allDay = allday != null && allday.intValue() == 1;
        convert(values, "dtstart", "start_time_millis", zone, allDay);
        convert(values, "dtend", "end_time_millis", zone, allDay);
        if (TextUtils.isEmpty(values.getAsString("timezone"))) {
            values.put("timezone", formatter.getDisplayName(zone));
        }
        return values;
    }

    /**
     * Derives rrule from the EAS recurrence_* columns when they are given without an rrule. A
     * recurrence_type of -1 (or NULL) clears the rule.
     */
    public static ContentValues finish(ContentValues values, TimeZone zone, TimeZoneFormatter formatter) {
        if (values.containsKey("recurrence_type") && !values.containsKey("rrule")) {
            Integer type = values.getAsInteger("recurrence_type");
            if (type == null || type.intValue() == -1) {
                values.putNull("rrule");
            } else {
                values.put("rrule", RecurrenceHelper.getRrule(values));
            }
        }
        return values;
    }

    private static void convert(ContentValues values, String textKey, String millisKey, TimeZone zone,
            boolean allDay) {
        String text = values.getAsString(textKey);
        if (!TextUtils.isEmpty(text)) {
            long millis = parse(text, zone);
            if (allDay) {
                millis = utcMidnight(millis, text.endsWith("Z") || text.length() > 8 ? zone : TimeZone.getTimeZone("UTC"));
            }
            values.put(millisKey, millis);
        } else if (values.getAsLong(millisKey) != null) {
            long millis = values.getAsLong(millisKey);
            if (allDay) {
                millis = utcMidnight(millis, TimeZone.getTimeZone("UTC"));
                values.put(millisKey, millis);
            }
            values.put(textKey, format(millis));
        }
    }

    /** An RFC 2445 date or date-time to UTC millis; a text without Z is read in zone. */
    static long parse(String text, TimeZone zone) {
        String s = text.trim();
        int year = Integer.parseInt(s.substring(0, 4));
        int month = Integer.parseInt(s.substring(4, 6));
        int day = Integer.parseInt(s.substring(6, 8));
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (s.length() >= 15 && s.charAt(8) == 'T') {
            hour = Integer.parseInt(s.substring(9, 11));
            minute = Integer.parseInt(s.substring(11, 13));
            second = Integer.parseInt(s.substring(13, 15));
        }
        GregorianCalendar cal = new GregorianCalendar(s.endsWith("Z") || s.length() == 8
                ? TimeZone.getTimeZone("UTC") : zone);
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        return cal.getTimeInMillis();
    }

    /** UTC midnight of the date the instant has on the wall clock of zone. */
    static long utcMidnight(long millis, TimeZone zone) {
        Calendar local = new GregorianCalendar(zone);
        local.setTimeInMillis(millis);
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }

    /** "yyyyMMddTHHmmssZ" of a UTC instant. */
    static String format(long millis) {
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis);
        return String.format(Locale.US, "%04d%02d%02dT%02d%02d%02dZ", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
}

package com.dorrezo.hermes.providers.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;

import com.dorrezo.hermes.providers.TimeRange;
import com.dorrezo.hermes.util.EasCalendars;

import java.util.TimeZone;

public class CalendarBusyBits {

    private static final String tag = CalendarBusyBits.class.getSimpleName();

    /**
     * Read once at class load; later changes to the default zone are not reflected here.
     */
    static final String localTimeZone = TimeZone.getDefault().getID();

    private static final String[] busyBitsColumns = new String[] {
            "day", "busyBits", "allDayCount"
    };

    /**
     * Writes the instance row of a non-recurring event into cal_instances.
     * 
     * @param values The event values
     * @param eventId The unique ID of the event
     * @param isNew Is this a new event?
     * @param db The database used to write the instance.
     * @param metadataCache Cache holding the schedule record
     * @param next Whether to use the next schedule record instead of the current one
     */
    public static void updateInstances(ContentValues values, long eventId, boolean isNew, SQLiteDatabase db,
            CalendarMetadataCache metadataCache, boolean next) {

        if (EventDbHelper.isRecurring(values)) {

            // Recurring events are only flagged in the cache
            metadataCache.clearMetadata(db);

        } else {

            // The header record
            ScheduleRecord record = null;

            if (next) {
                record = metadataCache.getMetadata(db);
            } else {
                record = metadataCache.loadMetadata(db);
            }

            // An endMillis of 0 means there is no schedule range, so no instance row is written.
            if (record.endMillis != 0) {

                Long dtstart = values.getAsLong("start_time_millis");
                // A missing start is fatal only for new events. An update without a start leaves
                // the existing instances untouched.
                if (dtstart == null) {
                    if (isNew) {
                        throw new RuntimeException("DTSTART missing.");
                    }
                } else {

                    if (!isNew) {

                        // Delete any existing instance for this event.
                        db.delete("cal_instances", "event_id=" + eventId, null);
                    }

                    Long dtend = values.getAsLong("end_time_millis");
                    if (dtend == null) {
                        // An event without an end is treated as an instant at its start.
                        dtend = dtstart;
                    }

                    // Skip events outside the good range
                    if (dtstart <= record.endMillis && dtend >= record.startMillis) {

                        ContentValues instanceValues = new ContentValues();
                        instanceValues.put("event_id", eventId);
                        instanceValues.put("utc_begin", dtstart);
                        instanceValues.put("utc_end", dtend);

                        // All-day events stay in UTC, other events use the
                        // schedule's time zone
                        Integer allday = values.getAsInteger("allday");
                        boolean isAllDay = (allday != null) && (allday != 0);

                        Time time = new Time();
                        if (isAllDay) {
                            // Time works in its own zone. All-day events use UTC so that their day
                            // fields match the stored calendar dates.
                            time.timezone = "UTC";
                        } else {
                            time.timezone = record.label;
                        }

                        fillDayFields(dtstart, dtend, time, instanceValues);

                        DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "cal_instances");
                        helper.replace(instanceValues);
                        helper.close();
                    }
                }

            }

        }
    }

    public static void updateBusyBitsForEvent(SQLiteDatabase db, long eventId, ContentValues values,
            CalendarMetadataCache metadataCache, ContentResolver resolver, boolean next) {

        // The header
        ScheduleRecord record = null;

        if (next) {
            record = metadataCache.getMetadata(db);
        } else {
            record = metadataCache.loadMetadata(db);
        }

        // If no local schedule, nothing to update
        if (record.endHour == 0) {
            return;
        }

        long scheduleStartMillis = record.startMillis;
        long scheduleEndMillis = record.endMillis;

        int scheduleStartDay, scheduleEndDay;

        if (EventDbHelper.isRecurring(values)) {

            // Rebuild the whole schedule
            metadataCache.writeMetadata(db, record.label, scheduleStartMillis, scheduleEndMillis, 0, 0);
            return;
        }

        // Single instance.
        Long start = values.getAsLong("start_time_millis");
        Long end = values.getAsLong("end_time_millis");

        // Probably an update without datetime
        if ((start == null) && (end == null)) {
            return;
        }

        String eventTimeZone = record.label;
        boolean equalTimeZone = false;
        // Only an exact ID match with the current default zone counts. Zones with equal offsets
        // but different IDs still force a full rebuild.
        if ((eventTimeZone != null) && (eventTimeZone.equals(TimeZone.getDefault().getID()))) {
            equalTimeZone = true;
        }

        // Not synced to local time zone. The offset could be be different, the
        // busy bits are now for a different time of the day.
        if (!equalTimeZone) {
            // Full update
            metadataCache.writeMetadata(db, record.label, scheduleStartMillis, scheduleEndMillis, 0, 0);
            return;
        }

        // Not the best way, but for updates we have
        // to do an extra query to get missing fields
        TimeRange eventTimes = readEventTimes(eventId, resolver);

        long eventStartMillis = start != null ? start : eventTimes.start;
        long eventEndMillis = end != null ? end : eventTimes.end;

        // Days covered by the stored event
        Time time = new Time();
        // A new Time uses the default zone; only all-day events switch to UTC.
        if (eventTimes.allDay) {
            time.timezone = "UTC";
        }

        ContentValues oldValues = new ContentValues();
        fillDayFields(eventTimes.start, eventTimes.end, time, oldValues);

        // Despite their names, these hold the Julian days of the stored event.
        scheduleStartDay = (Integer) oldValues.get("start_day");
        scheduleEndDay = (Integer) oldValues.get("end_day");

        // Days covered by the updated event
        Integer allday = values.getAsInteger("allday");
        boolean allDay = (allday != null) ? allday != 0 : false;

        // Set timezone for new values
        if (allDay) {
            time.timezone = "UTC";
        } else {
            time.timezone = TimeZone.getDefault().getID();
        }

        ContentValues newValues = new ContentValues();
        fillDayFields(eventStartMillis, eventEndMillis, time, newValues);

        int instanceStartDay = (Integer) newValues.get("start_day");
        int instanceEndDay = (Integer) newValues.get("end_day");

        // Days are compared against record.startHour and record.endHour; either the old days or
        // the new days must overlap that range.
        if (((scheduleStartDay <= record.endHour) && (scheduleEndDay >= record.startHour))
                || ((instanceStartDay <= record.endHour) && (instanceEndDay >= record.startHour))) {

            // Update is necessary:

            if ((scheduleStartDay <= record.endHour) && (scheduleEndDay >= record.startHour)) {
                // The stored event lies in the schedule, rebuild it completely
                metadataCache.writeMetadata(db, record.label, scheduleStartMillis, scheduleEndMillis, 0, 0);
                return;
            }

            // This is reached only when the new days overlap and the old ones did not, so adding
            // the new bits is enough. Stored bits are merged by OR, and one event's hours can't be
            // taken out again, which is why an overlapping old event forces the rebuild above.
            int dayCount = instanceEndDay - instanceStartDay + 1;

            // Initialize
            int busyBits[] = new int[dayCount];
            int busyBitsAllDay[] = new int[dayCount];

            // Final result is stored in busyBits[] and busyBitsAllDay[] arrays.
            fillBusyBits(instanceStartDay, instanceStartDay, instanceEndDay, newValues.getAsInteger("start_minute"),
                    newValues.getAsInteger("end_minute"), allDay, busyBits, busyBitsAllDay);

            // Write back new results
            writeBusyBits(db, instanceStartDay, instanceEndDay, busyBits, busyBitsAllDay);
        }

    }

    private static TimeRange readEventTimes(long eventId, ContentResolver resolver) {

        Cursor cursor = null;

        TimeRange result = new TimeRange();

        try {

            final String[] queryColumns = new String[] {
                    "start_time_millis", "end_time_millis", "allday"
            };

            final int startIdx = 0;
            final int endIdx = 1;
            final int alldayIdx = 2;

            // The column indices below follow the order of queryColumns.
            cursor = resolver.query(ContentUris.withAppendedId(EasCalendars.calendarsUri, eventId), queryColumns,
                    null, null, null);
            if (cursor == null) {
                return null;
            }

            cursor.moveToFirst();

            // Time values
            result.start = cursor.getLong(startIdx);
            result.end = cursor.getLong(endIdx);
            result.allDay = cursor.getInt(alldayIdx) != 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    // bitMasks[n] has the lowest n bits set
    private static final int bitMasks[] = new int[] { 0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191,
            16383, 32767, 65535, 131071, 262143, 524287,

            1048575, 2097151, 4194303, 8388607, 16777215, 33554431, 67108863, 134217727, 268435455, 536870911,
            1073741823, Integer.MAX_VALUE, -1 };

    public static void insertBusyBitsLocked(SQLiteDatabase db, long eventId, ContentValues values,
            CalendarMetadataCache metadataCache, boolean next) {

        ScheduleRecord record = null;
        if (!next) {
            record = metadataCache.getMetadata(db);
        } else {
            record = metadataCache.loadMetadata(db);
        }

        // If no local schedule, nothing to update
        if (record.endHour == 0) {
            return;
        }

        if (EventDbHelper.isRecurring(values)) {
            Log.e(tag, "insertBusyBitsLocked(): unexpected recurrence event\n");
            return;
        }

        // Unboxing requires start_time_millis to be present; a missing value throws
        // NullPointerException.
        long startMillis = values.getAsLong("start_time_millis");

        Long endM = values.getAsLong("end_time_millis");
        if (endM == null)
            endM = startMillis;

        Integer allday = values.getAsInteger("allday");
        boolean isAllDay = allday != null ? allday != 0 : false;

        Time time = new Time();
        ContentValues cv = new ContentValues();
        // All-day events use UTC; other events keep the default zone.
        if (isAllDay) {
            time.timezone = "UTC";
        }
        fillDayFields(startMillis, endM, time, cv);

        int startDay = cv.getAsInteger("start_day");
        int endDay = cv.getAsInteger("end_day");

        // Skip events outside the good range
        if ((startDay > record.endHour) || (endDay < record.startHour)) {

            return;
        }

        int dayCount = endDay - startDay + 1;

        // Initialize
        int busyBits[] = new int[dayCount];
        int busyBitsAllDay[] = new int[dayCount];

        int startMinute = cv.getAsInteger("start_minute");
        int endMinute = cv.getAsInteger("end_minute");

        // Final result is stored in busyBits[] and busyBitsAllDay[] arrays.
        fillBusyBits(startDay, startDay, endDay, startMinute, endMinute, isAllDay, busyBits, busyBitsAllDay);

        // Write the updated busy bits to database
        if (next) {
            // writeBusyBits opens its own transaction; flushBusyBits writes without starting one.
            writeBusyBits(db, startDay, endDay, busyBits, busyBitsAllDay);
        } else {
            flushBusyBits(db, startDay, endDay, busyBits, busyBitsAllDay);
        }

    }

    /**
     * Fill busy bits according to the range.
     * 
     */
    public static void fillBusyBits(int scheduleStartDay, int startDay, int endDay, int startMinute, int endMinute,
            boolean isAllDay, int busyBits[], int busyBitsAllDay[]) {

        // A day cut off at the array start means the event was already running at midnight, so the
        // first kept day starts at minute 0.
        if (startDay < scheduleStartDay) {

            // Clip the start to the first day of the arrays
            startDay = scheduleStartDay;
            startMinute = 0;
        }

        // Clamp the end day to the size of the arrays
        int len = busyBits.length;
        int instanceEndDay = endDay;
        // Days past the end of the arrays are dropped.
        if (instanceEndDay > (scheduleStartDay + len - 1)) {
            instanceEndDay = scheduleStartDay + len - 1;
        }

        int currentDay = startDay;
        // idx is the offset from scheduleStartDay, which is array index 0.
        int idx = currentDay - scheduleStartDay;

        if (isAllDay) {

            // Simply increase the count, no other
            // operations required
            while (currentDay <= instanceEndDay) {
                busyBitsAllDay[idx] += 1;
                currentDay++;
                idx++;
            }
        } else {

            while (currentDay <= instanceEndDay) {
                // All days but the last are busy until midnight
                int endTime;
                // This compares with the unclamped endDay, so a clamped last day is still busy
                // until midnight.
                if (endDay > currentDay) {
                    endTime = 24 * 60;
                } else {
                    endTime = endMinute;
                }

                // Example: start 90 (1:30) and end 200 (3:20) give startHour 1, ceiling 4 and len
                // 3. The mask is 7 << 1, marking hours 1 to 3.
                int startHour = startMinute / 60;

                // Integer ceiling integral division
                len = ((endTime + 60 - 1) / 60) - startHour;

                // Mark at least one hour busy
                if (len == 0) {
                    // A zero-length event at 10:00 gives len 0 and still marks hour 10.
                    len = 1;
                }

                // An out-of-range length is logged, and that day gets no bits.
                if ((len < 0) || (len > 24)) {
                    Log.e("Cal", "fillBusyBits() error: len " + len + " startMinute,endTime " + startMinute + " , "
                            + endTime + " startDay,endDay " + startDay + " , " + endDay);
                } else {
                    // Bit n of a day's mask stands for hour n.
                    busyBits[idx] |= bitMasks[len] << startHour;
                }

                currentDay++;
                idx++;
                // Next day is a complete day, so set startMinute to 0.
                startMinute = 0;
            }
        }

    }

    /**
     * Write the busy bits to db inside a transaction, merged with the rows
     * already stored for these days.
     * 
     */
    public static void writeBusyBits(SQLiteDatabase db, int startDay, int endDay, int busyBits[], int busyBitsAllDay[]) {

        db.beginTransaction();
        try {
            flushBusyBits(db, startDay, endDay, busyBits, busyBitsAllDay);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    private static void flushBusyBits(SQLiteDatabase db, int startDay, int endDay, int busyBits[], int busyBitsAllDay[]) {
        Cursor c = null;
        try {
            String sql = "day>=" + startDay + " AND day<=" + endDay;

            // Merge the stored rows into the arrays
            c = db.query("cal_busy_bits", busyBitsColumns, sql, null, null, null, null);
            if (c == null) {
                return;
            }

            while (c.moveToNext()) {
                // columns: "day", "busyBits", "allDayCount"
                int day = c.getInt(0);
                int busyBit = c.getInt(1);
                int allDayCount = c.getInt(2);

                // Combine the new data with the previously existing data
                int idx = day - startDay;
                // Stored hours are combined by OR and all-day counts are summed, so existing rows
                // add to the new values. The arrays must have endDay - startDay + 1 entries to
                // cover every row the query returns.
                busyBits[idx] |= busyBit;
                busyBitsAllDay[idx] += allDayCount;

            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Really write only non-zero values, this can be long if event spans
        // very long
        ContentValues busyBitsValues = new ContentValues();
        int len = busyBits.length;
        for (int i = 0; i < len; i++) {
            int busyBit = busyBits[i];
            int allDayCount = busyBitsAllDay[i];
            // Days with no busy hours and no all-day events get no row.
            if (busyBit == 0 && allDayCount == 0) {
                continue;
            }
            int day = startDay + i;
            busyBitsValues.clear();

            busyBitsValues.put("day", day);
            busyBitsValues.put("busyBits", busyBit);
            busyBitsValues.put("allDayCount", allDayCount);

            // The rows read above are already merged into the arrays, so replacing them keeps
            // their earlier bits.
            db.replace("cal_busy_bits", null, busyBitsValues);
        }
    }

    /**
     * Fills the start and end day and time fields based on the given start and
     * end times.
     */
    public static void fillDayFields(long startTimeMillis, long endTimeMillis, Time temp, ContentValues values) {
        // set() computes hour and minute in temp's zone, and gmtoff gives that zone's offset for
        // the Julian day.
        temp.set(startTimeMillis);
        final int startDay = Time.getJulianDay(startTimeMillis, temp.gmtoff);
        final int startMinute = temp.hour * 60 + temp.minute;

        temp.set(endTimeMillis);
        int endDay = Time.getJulianDay(endTimeMillis, temp.gmtoff);
        int endMinute = temp.hour * 60 + temp.minute;

        // An end exactly at midnight belongs to the previous day as minute 1440. For example,
        // 22:00 on day D to 00:00 on D+1 gives endDay D and endMinute 1440.
        if (endMinute == 0 && endDay > startDay) {
            endMinute = 24 * 60;
            endDay--;
        }

        values.put("start_day", startDay);
        values.put("end_day", endDay);
        values.put("start_minute", startMinute);
        values.put("end_minute", endMinute);
    }

}

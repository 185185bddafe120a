/*
 * Holds one calendar event instance and places overlapping events side by side. loadEvents queries
 * the instances of a day range for one folder, builds a CalendarEvent for each row that touches
 * the range, then calls layoutEvents. layoutEvents runs computeColumns once for timed events and
 * once for all-day events. computeColumns gives each event a column index and the column count of
 * its overlap group, read back through getColumn and getMaxColumns.
 */
package com.dorrezo.hermes.ui.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.dorrezo.hermes.R;
import com.dorrezo.hermes.providers.calendar.CalendarInstances;
import com.dorrezo.hermes.providers.helper.FolderColorCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public class CalendarEvent implements Cloneable {

    /**
     * Its order fixes the indexes read in loadEvents: 0 title, 1 eventLocation, 2 allday, 3
     * event_id, 4 utc_begin, 5 utc_end, 6 start_day, 7 end_day, 8 start_minute, 9 end_minute, 10
     * rrule, 11 folder_rowid, 12 meeting_status, 13 exception_id, 14 reminder, 15
     * original_event_id.
     */
    private static final String[] EVENT_PROJECTION = new String[] {
            "title", "eventLocation",
            "allday", "event_id", "utc_begin",
            "utc_end", "start_day",
            "end_day", "start_minute",
            "end_minute", "rrule",
            "folder_rowid", "meeting_status",
            "exception_id", "reminder",
            "original_event_id"
    };

    /**
     * Number of columns shared by this event's overlap group; computeColumns sets it once the
     * group is complete.
     */
    private int maxColumns;

    /**
     * Zero-based column index inside the group, set by computeColumns to a value from 0 to 63.
     */
    private int column;

    public CharSequence title;

    public CharSequence location;

    public int color;

    public long eventId;

    public long originalEventId;

    public boolean allDay;

    public int status;

    public int startDay;

    public int endDay;

    public int startMinute;

    public int endMinute;

    public long utcBegin;

    public long utcEnd;
    
    public boolean hasReminder;

    public boolean recurring;

    public long meetingStatus;
    
    // layout data

    public float left;

    public float right;

    public float top;

    public float bottom;

    public CalendarEvent previous;

    public CalendarEvent next;

    public CalendarEvent above;

    public CalendarEvent below;

    /**
     * The copy carries the title, color, location, time, reminder, recurrence and status fields;
     * eventId, the column data and the float and link fields keep their defaults.
     */
    @Override
    public final Object clone() {
        CalendarEvent copy = new CalendarEvent();

        copy.title = title;
        copy.color = color;
        copy.location = location;
        copy.allDay = allDay;
        copy.startDay = startDay;
        copy.endDay = endDay;
        copy.startMinute = startMinute;
        copy.endMinute = endMinute;
        copy.utcBegin = utcBegin;
        copy.utcEnd = utcEnd;
        copy.hasReminder = hasReminder;
        copy.recurring = recurring;
        copy.status = status;
        copy.meetingStatus = meetingStatus;
        copy.originalEventId = originalEventId;
        return copy;
    }

    /**
     * Loads the events of a period from the calendar and lays them out.
     * @param context The context.
     * @param events The list that receives the events.
     * @param startDay The start of the period in milliseconds.
     * @param numDays The number of days to load.
     * @param queryToken The token of this query.
     * @param queryToken2 The token of the most recent query; nothing is loaded
     *          if it differs from queryToken.
     * @param folderRowId The folder whose events are loaded.
     * @param colorCache A helper to return the colors for a folder
     */
    public static void loadEvents(Context context, ArrayList events, long startDay, int numDays, int queryToken,
      AtomicInteger queryToken2, long folderRowId, FolderColorCache colorCache) {

        // The list is cleared up front, so every early return below (null cursor, stale token, no
        // rows) leaves it empty rather than holding old events.
        events.clear();

        Cursor cursor = null;

        try {
            Time date = new Time();
            date.set(startDay);
            // Julian day numbers let rows be compared by whole days; for example numDays 7 from
            // julian day 2456000 gives end 2456006, both inclusive.
            int start = Time.getJulianDay(startDay, date.gmtoff);
            int end = start + numDays - 1;

            date.monthDay += numDays;
            long endMillis = date.normalize(true);
            String selection = null;

            // With the hide-declined preference on, only rows with meeting_status at most 3 are
            // requested.
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_hide_declined", false)) {
               selection = "meeting_status<=3";
            }

            ContentResolver resolver = context.getContentResolver();
            // The window is widened by one day (86,400,000 ms) on each side, and the
            // startDay/endDay check in the loop drops rows outside the julian range. Ordering by
            // begin ascending, then end descending, gives computeColumns the begin order it relies
            // on to free columns.
            cursor = CalendarInstances.query(resolver, EVENT_PROJECTION, startDay - 24*60*60*1000L, endMillis + 24*60*60*1000L,
                    folderRowId, selection, "utc_begin ASC, utc_end DESC, title ASC");

            if (cursor == null) {
                Log.e("Cal", "loadEvents() returned null cursor!");
                return;
            }

            // Stop if a newer query has been started meanwhile.
            if (queryToken != queryToken2.get()) {
                return;
            }

            if (cursor.getCount() == 0) {
                return;
            }

            Resources resources = context.getResources();

            while (cursor.moveToNext()) {

                CalendarEvent event = new CalendarEvent();

                event.eventId = cursor.getLong(3);
                event.title = cursor.getString(0);
                event.location = cursor.getString(1);
                event.allDay = cursor.getInt(2) != 0;

                if (event.title == null || event.title.length() == 0) {
                    event.title = resources.getString(R.string.no_title_label);
                }

                event.color = colorCache.getColor(resolver, cursor.getLong(11));

                long eventStart = cursor.getLong(4);
                long eventEnd = cursor.getLong(5);
                event.utcBegin = eventStart;
                event.startMinute = cursor.getInt(8);
                event.startDay = cursor.getInt(6);
                event.utcEnd = eventEnd;
                event.endMinute = cursor.getInt(9);
                event.endDay = cursor.getInt(7);
                event.originalEventId = cursor.getLong(15);

                if (!cursor.isNull(14)) {
                    event.hasReminder = true;
                } else {
                    event.hasReminder = false;
                }

                // Check if this event intersects the selected days
                if (event.startDay > end || event.endDay < start) {
                    // Example: for the range 2456000–2456006, an event with startDay 2456007 or
                    // endDay 2455999 is skipped, while one spanning the whole range is kept.
                    continue;
                }

               long exceptionId = cursor.getLong(13);
               String rDate = cursor.getString(10);

               // An instance counts as single only when exceptionId is 0 and the rrule column is
               // empty; any other combination marks it recurring.
               if (exceptionId == 0 && TextUtils.isEmpty(rDate)) {
                  event.recurring = false;
               }
               else {
                  event.recurring = true;
               }

                event.meetingStatus = cursor.getLong(12);
                events.add(event);
            }

            layoutEvents(events);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Timed and all-day events are laid out separately, so an all-day event never takes a column
     * from a timed one; a null list is ignored.
     */
    static void layoutEvents(ArrayList events) {
        if (events != null) {
            computeColumns(events, false);
            computeColumns(events, true);
        }
    }

    /**
     * Greedy column assignment over events sorted by utcBegin. columnData holds the events still
     * running at the current start, columnMask marks their columns as bits, and simultaneous
     * collects the current overlap group. Example: A 9:00–10:00, B 9:30–11:00 and C 10:00–10:30
     * give A column 0, B column 1 and C column 0, because A has ended by 10:00; all three get
     * maxColumns 2.
     */
    private static void computeColumns(ArrayList events, boolean allDay) {

        ArrayList columnData = new ArrayList();
        ArrayList simultaneous = new ArrayList();
        long columnMask = 0L;
        int maxColumns = 0;

        Iterator eventIt = events.iterator();
        while (eventIt.hasNext()) {
            CalendarEvent event = (CalendarEvent) eventIt.next();
            if (event.allDay != allDay) {
                continue;
            }

            long start = event.getUtcBegin();

            // Handle columns being used
            Iterator datumIt = columnData.iterator();
            while (datumIt.hasNext()) {
                CalendarEvent datum = (CalendarEvent) datumIt.next();

                // An event ending exactly at the new start counts as finished, so back-to-back
                // events reuse the same column.
                if (datum.getUtcEnd() <= start) {
                    columnMask &= ~(1L << datum.getColumn());
                    datumIt.remove();
                }
            }

            // No events are running, so the previous group is complete: its members get their
            // final count and the counters reset for the next group.
            if (columnData.isEmpty()) {
                Iterator simIt = simultaneous.iterator();
                while (simIt.hasNext()) {
                    CalendarEvent simEvent = (CalendarEvent) simIt.next();
                    simEvent.setMaxColumns(maxColumns);
                }

                maxColumns = 0;
                columnMask = 0;
                simultaneous.clear();
            }

            // Handle columns being opened
            int col = CalendarEvent.findFreeColumn(columnMask);
            // When all 64 bits are taken, the event shares column 63 instead of shifting past the
            // width of the long mask.
            if (col == 64) {
                col = 63;
            }

            columnMask |= 1L << col;

            event.setColumn(col);
            columnData.add(event);
            simultaneous.add(event);

            // There has been a new column allocated in the current "tree" of
            // events
            if (columnData.size() > maxColumns) {
                maxColumns = columnData.size();
            }
        }

        // The last group is never closed inside the loop, so its members get their count here.
        Iterator simultaneousIt = simultaneous.iterator();
        while (simultaneousIt.hasNext()) {
            CalendarEvent simEvent = (CalendarEvent) simultaneousIt.next();
            simEvent.setMaxColumns(maxColumns);
        }
    }

    /**
     * Returns the lowest clear bit; for example mask binary 1011 gives 2. It returns 64 when all
     * bits are set.
     */
    public static int findFreeColumn(long columnMask) {
        for (int i = 0; i < 64; i++) {
            if (((1L << i) & columnMask) == 0) {
                return i;
            }
        }
        return 64;
    }

    /**
     * Appends ", location" unless the title already ends with the location text, then removes
     * carriage returns and line feeds; for example title "Lunch" and location "Cafe" give "Lunch,
     * Cafe".
     */
    public String getDisplayTitle() {
        String displayTitle = title.toString();

        String titleLocation = null;
        if (location != null) {
            titleLocation = location.toString();

            if (!displayTitle.endsWith(titleLocation)) {
                displayTitle = displayTitle + ", " + titleLocation;
            }
        }

        if (displayTitle != null) {
            displayTitle = displayTitle.replace("\r", "").replace("\n", "");
        }

        return displayTitle;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    public void setMaxColumns(int maxColumns) {
        this.maxColumns = maxColumns;
    }

    public int getMaxColumns() {
        return maxColumns;
    }

    public long getUtcBegin() {
        return utcBegin;
    }

    public long getUtcEnd() {
        return utcEnd;
    }
}

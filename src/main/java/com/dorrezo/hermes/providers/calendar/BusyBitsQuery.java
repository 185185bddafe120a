package com.dorrezo.hermes.providers.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Busy hours per Julian day: columns day, busyBits (bit n = hour n) and allDayCount.
 */
public class BusyBitsQuery {

    public static final Uri busyBitsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/busybits/when");

    private static final String[] PROJECTION = { "day", "busyBits", "allDayCount" };

    /** The rows of the numDays days from startDay on, for one calendar (or all when <= 0). */
    public static Cursor query(ContentResolver resolver, int startDay, int numDays, long folderRowId) {
        Uri uri = busyBitsUri.buildUpon().appendPath(String.valueOf(startDay))
                .appendPath(String.valueOf(startDay + numDays - 1))
                .appendPath(String.valueOf(folderRowId)).build();
        return resolver.query(uri, PROJECTION, null, null, "day ASC");
    }
}

package com.dorrezo.hermes.providers.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Expanded event instances: instancesUri + "/<beginMillis>/<endMillis>/<folderRowId>" (a folder
 * row id of 0 or less means all calendars). Rows join cal_instances with eas_calendar.
 */
public class CalendarInstances {

    public static final Uri instancesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/instances/when");

    public static Cursor query(ContentResolver resolver, String[] projection, long begin, long end,
            long folderRowId, String selection, String sortOrder) {
        Uri uri = instancesUri.buildUpon().appendPath(String.valueOf(begin)).appendPath(String.valueOf(end))
                .appendPath(String.valueOf(folderRowId)).build();
        return resolver.query(uri, projection, selection, null, sortOrder);
    }
}

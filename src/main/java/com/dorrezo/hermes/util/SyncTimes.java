package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Utilities to access SyncTimes in EMail provider.
 */
public final class SyncTimes implements BaseColumns {

    public static final Uri syncTimesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/sync_times");

    /*
     * Gets the scheduled sync method for specific day id and minute offset of a day.
     * Returns 0 if no sync time matches.
     */
    public static int getSyncMethod(ContentResolver resolver, int syncDayId, int minutes) {
        Cursor cursor = null;
        try {
            int method = 0;
            StringBuilder selection = new StringBuilder();
            // A slot matches when begin <= minutes < end, so an end minute belongs to the next
            // slot. Minutes 600 matches begin 600, end 660, not begin 540, end 600.
            selection.append("sync_day_id").append("=").append(syncDayId)
                     .append(" AND ")
                     .append("begin").append("<=").append(minutes)
                     .append(" AND ")
                     .append("end").append(">").append(minutes);
            cursor = resolver.query(syncTimesUri,
                                    new String[] { "sync_method" },
                                    selection.toString(),
                                    null,
                                    null);
            if (cursor != null) {
                // No sort order is given, so if slots overlap, the last row returned wins. No row
                // or a null cursor leaves 0.
                if (cursor.moveToLast()) {
                    method = cursor.getInt(0);
                }
            }
            return method;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /*
     * Gets the first sync time after the given time.
     * 
     * @param resolver
     * @param syncDayId
     * @param beginMinutes
     * @see SyncDays
     * 
     * @return int Returns offset in minutes to the begin of the first time. Returns -1 if not found.
     */
    public static int getBeginOffset(ContentResolver resolver, int syncDayId, int beginMinutes) {
        Cursor cursor = null;
        try {
        	StringBuilder selection = new StringBuilder();
            // The strict > skips a slot that starts exactly at beginMinutes, so the result is
            // never 0.
            selection.append("sync_day_id").append("=").append(syncDayId)
                     .append(" AND ")
                     .append("begin").append(">").append(beginMinutes);
            cursor = resolver.query(syncTimesUri,
                                    new String[] { "begin" },
                                    selection.toString(),
                                    null,
                                    "begin" + " ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Ascending order makes the first row the earliest later slot. For example,
                    // beginMinutes 500 and begin 540 give 40.
                    return cursor.getInt(0) - beginMinutes;
                }
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }    
}

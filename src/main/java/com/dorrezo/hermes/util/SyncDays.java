package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Utilities to access SyncDays in EMail provider.
 */
public final class SyncDays implements BaseColumns {

    public static final Uri syncDaysUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/sync_days");

    /**
     * Returns the _id value of a certain weekday for a certain sync profile.
     * 
     * @param resolver the content resolver.
     * @param profileId the sync profile id.
     * @param dayIndex the week day index.
     *
     * @return the _id value of the day
     * @throws IllegalStateException if no such day exists
     */
    public static int getSyncDayId(ContentResolver resolver, int profileId, int dayIndex) {
        Cursor cursor = null;
        try {
            StringBuilder selection = new StringBuilder();
            selection.append("sync_profile_id").append("=").append(profileId)
                     .append(" AND ")
                     .append("weekday_index").append("=").append(dayIndex);
            cursor = resolver.query(syncDaysUri,
		                            new String[] { _ID },
		                            selection.toString(),
		                            null,
		                            null);
            if (cursor != null) {
                // No sort order is given, so the last row returned wins if several days share the
                // profile and weekday index.
                if (cursor.moveToLast()) {
                    return cursor.getInt(0);
                }
            }
            // A null cursor and a missing row both end here; callers never get a sentinel id.
            throw new IllegalStateException("SyncDay not found: " + profileId + ", " + dayIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

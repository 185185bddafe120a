package com.dorrezo.hermes.engine;

import android.content.Context;
import android.database.Cursor;

import com.dorrezo.hermes.util.SyncView;

/**
 * Whether a sync profile has any push or polling time slots.
 */
public final class SyncScheduleChecker {

    private SyncScheduleChecker() {
    }

    public static boolean hasScheduledSync(Context context, long profileId) {
        Cursor cursor = context.getContentResolver().query(SyncView.contentUri,
                new String[] { "_id" }, "sync_profile_id=? AND sync_method<>0",
                new String[] { String.valueOf(profileId) }, null);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        return false;
    }
}

package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses folders for calendars in the EAS provider.
 */
public final class EasCalendarFolders implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri foldersUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/folders");
    

    public static String getInvalidId() {
        // The invalid id is the string "-1"; compare it as text, not as a number.
        return "-1";
    }
}

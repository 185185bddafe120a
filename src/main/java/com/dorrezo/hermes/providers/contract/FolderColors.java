package com.dorrezo.hermes.providers.contract;

import android.net.Uri;

/**
 * Colours of the calendar folders (table cal_class: folder_rowid, color).
 */
public class FolderColors {
    public static final Uri CONTENT_URI =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/calendar_class");
}

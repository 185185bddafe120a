package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses Attendees in the EAS provider.
 */
public final class EasAttendees implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri easAttendeesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/eas_attendees");

    /**
     * The content:// style URL for this table with the SERVER flag set.
     */
    public static final Uri serverAttendeesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/eas_attendees?SERVER=1");
}

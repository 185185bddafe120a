package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses exceptions in the EAS provider.
 */
public final class EasExceptions implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri exceptionsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/exceptions");

    /**
     * The content:// style URL for this table with the SERVER flag set.
     */
    public static final Uri serverExceptionsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_calendars/exceptions?SERVER=1");

}

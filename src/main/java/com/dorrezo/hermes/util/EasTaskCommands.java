package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses pending commands for tasks.
 */
public final class EasTaskCommands implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri commandsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_tasks/commands");

}

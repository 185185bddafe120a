package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses pending commands for messages.
 */
public final class EmailCommands implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri commandsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/commands");
}

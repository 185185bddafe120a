package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses pending commands for notes.
 */
public final class EasNotesCommands implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri commandsUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_notes/commands");

}

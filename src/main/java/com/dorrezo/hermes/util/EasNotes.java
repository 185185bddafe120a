package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses Notes in the EAS provider.
 */

public final class EasNotes implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri notesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_notes/notes");

    /**
     * The content:// style URL for this table with the SERVER flag set.
     */
    public static final Uri serverNotesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_notes/notes?SERVER=1");

    /**
     * Inserts a single note into the provider.
     * 
     * This function uses notesUri to direct inserts
     * 
     * @param resolver
     * @param noteValues the base note values to use.
     * @param folderRowId if -1, skips adding the folder_rowid
     * @return the URI of the item you insert
     */

    public static Uri insertNote(ContentResolver resolver, ContentValues noteValues,
            long folderRowId) {
        // The -1 sentinel leaves folder_rowid out. Any other value is written into the caller's
        // noteValues, which stays changed after return.
        if (folderRowId != -1) {
            noteValues.put("folder_rowid", folderRowId);
        }

        // The insert result is returned as is, so a failed insert can hand back null.
        return resolver.insert(notesUri, noteValues);
    }
}

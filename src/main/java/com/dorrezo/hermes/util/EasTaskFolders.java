package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses folders for tasks in the EAS provider.
 */
public final class EasTaskFolders implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri foldersUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_tasks/folders");
}

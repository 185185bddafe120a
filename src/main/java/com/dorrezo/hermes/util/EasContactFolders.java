package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses folders for contacts in the EAS provider.
 */
public final class EasContactFolders implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri contactFoldersUri =
        Uri.parse("content://com.dorrezo.hermes.providers.eas_contacts/folders");
}

/*
 * Holds the folders content URI under the eas_notes authority, which ProviderUtils.getFolderUri
 * returns for value 6.
 */
package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Folders implements BaseColumns {
    public static final Uri contentUri;

    static {
        Uri uri = Uri.parse("content://com.dorrezo.hermes.providers.eas_notes/folders");
        contentUri = uri;
    }

}

/*
 * Holds the content URI of the sync_view path under the email provider authority, plus the
 * BaseColumns constants.
 */
package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SyncView
implements BaseColumns {
    public static final Uri contentUri;
    
    static {
        Uri uri = Uri.parse("content://com.dorrezo.hermes.providers.email/sync_view");
        contentUri = uri;
    }
}

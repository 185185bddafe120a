package com.dorrezo.hermes.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses password history in the email provider.
 */
public final class PasswordHistory implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri passwordHistoryUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/password_history");

    public static void clearPasswordHistory(Context context) {
        ContentResolver cr = context.getContentResolver();
        // A null selection deletes every stored entry; without a resolver nothing happens.
        if (cr != null)
            cr.delete(passwordHistoryUri, null, null);
    }
}

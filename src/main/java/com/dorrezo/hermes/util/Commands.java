/*
 * Holds the content URI for the commands path under the eas_contacts provider authority, plus the
 * BaseColumns constants.
 */
package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Commands implements BaseColumns {
    public static final Uri contentUri;

    static {
        Uri uri = Uri.parse("content://com.dorrezo.hermes.providers.eas_contacts/commands");
        contentUri = uri;
    }

}

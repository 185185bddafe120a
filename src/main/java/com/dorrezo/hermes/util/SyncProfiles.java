/*
 * Exposes the content URI of the email provider's sync_profiles table.
 */
package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses SyncProfiles in EMail provider.
 */
public class SyncProfiles implements BaseColumns {

    public static final Uri syncProfilesUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/sync_profiles");
}

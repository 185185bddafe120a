package com.dorrezo.hermes.mdm;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SettingsContract implements BaseColumns {
    //
    // What URI to use to talk to this provider.
    //
    public static final Uri CONTENT_URI = Uri.parse("content://com.dorrezo.hermes.mdm.mdmprovider/settings_data");
}

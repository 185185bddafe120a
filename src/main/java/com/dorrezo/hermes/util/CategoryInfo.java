package com.dorrezo.hermes.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses categories information in the email provider.
 */
public final class CategoryInfo implements BaseColumns {

    /**
     * The content:// style URL for this table
     */
    public static final Uri categoryInfoUri =
        Uri.parse("content://com.dorrezo.hermes.providers.email/category_info");
}

package com.dorrezo.hermes.engine;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContactUris implements BaseColumns {

    /**
     * No instance state; only the static URI is meant to be used.
     */
    public ContactUris() {
    }

    /**
     * Content URI used to search the GAL.
     */
    public static final Uri SEARCH_GAL_URI = Uri
            .parse("content://com.dorrezo.hermes.providers.email/search_gal");

}

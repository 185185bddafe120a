package com.dorrezo.hermes.providers.contacts;

import android.provider.ContactsContract.RawContacts;

/**
 * Common projection for raw contact queries.
 */
interface ProjectionColumns {
    /**
     * Selects only the raw contact row id, one column per row.
     */
    public static final String[] ID_PROJECTION = new String[] {
        RawContacts._ID
    };
}

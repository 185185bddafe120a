package com.dorrezo.hermes.ui;

import android.database.Cursor;

import com.dorrezo.hermes.R;

/**
 * The recipient suggestions from the server's directory (GAL search results).
 */
class DirectoryCursor extends ContactNameCursor {

    DirectoryCursor(RecipientDropdownAdapter adapter, Cursor cursor) {
        super(cursor, adapter.context.getString(R.string.recipient_section_directory));
    }
}

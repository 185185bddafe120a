package com.dorrezo.hermes.ui;

import android.database.Cursor;

import com.dorrezo.hermes.R;

/**
 * The recipient suggestions from the phone's contacts (their contact_id serves as "_id").
 */
class ContactEmailCursor extends ContactNameCursor {

    ContactEmailCursor(RecipientDropdownAdapter adapter, Cursor cursor) {
        super(cursor, adapter.context.getString(R.string.recipient_section_phone));
    }
}

package com.dorrezo.hermes.ui;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Access to the e-mail addresses of the phone's own contacts.
 */
public abstract class ContactAccessor {

    public static ContactAccessor getInstance() {
        return new HighApiContactAccessor();
    }

    public abstract String getNameColumn();

    public abstract String getAddressColumn();

    /** Every contact e-mail row (_id, name, address), by name. */
    public abstract Cursor queryEmails(ContentResolver resolver, boolean onlyEmail);

    /** The contact e-mail rows matching the typed text. */
    public abstract Cursor filterEmails(ContentResolver resolver, CharSequence constraint);

    public Cursor query(ContentResolver resolver, CharSequence constraint) {
        return filterEmails(resolver, constraint);
    }
}

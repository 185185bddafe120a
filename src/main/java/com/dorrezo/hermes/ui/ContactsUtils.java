package com.dorrezo.hermes.ui;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Copies a contact given under eas_contacts column names (as VCardViewActivity reads a vCard) into
 * the phone's own contacts.
 */
class ContactsUtils {

    private static final Object[][] PHONES = {
        { "mobile_phone", Phone.TYPE_MOBILE }, { "work_phone", Phone.TYPE_WORK }, { "work2_phone", Phone.TYPE_WORK },
        { "work_fax", Phone.TYPE_FAX_WORK }, { "home_phone", Phone.TYPE_HOME }, { "home2_phone", Phone.TYPE_HOME },
        { "home_fax", Phone.TYPE_FAX_HOME }, { "pager", Phone.TYPE_PAGER }, { "car_phone", Phone.TYPE_CAR }
    };

    /** Adds the contact as a new phone contact; the new raw contact's Uri, or null. */
    static Uri insertContact(ContentResolver resolver, ContentValues contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, contact.getAsString("file_as"))
                .withValue(StructuredName.GIVEN_NAME, contact.getAsString("first_name"))
                .withValue(StructuredName.MIDDLE_NAME, contact.getAsString("middle_name"))
                .withValue(StructuredName.FAMILY_NAME, contact.getAsString("last_name")).build());
        addData(ops, -1, null, contact);
        try {
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return results[0].uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds the card's numbers, addresses and details that the phone contact of the same name lacks;
     * without such a contact the card is added as a new one.
     */
    static void mergeContact(ContentResolver resolver, ContentValues contact) throws Exception {
        long rawContactId = -1;
        Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
                Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
                new String[] { StructuredName.CONTENT_ITEM_TYPE, contact.getAsString("file_as") }, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    rawContactId = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        if (rawContactId == -1) {
            if (insertContact(resolver, contact) == null) {
                throw new Exception("Could not add contact");
            }
            return;
        }
        ArrayList<String> existing = new ArrayList<String>();
        c = resolver.query(Data.CONTENT_URI, new String[] { Data.DATA1 }, Data.RAW_CONTACT_ID + "=?",
                new String[] { String.valueOf(rawContactId) }, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    existing.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        addData(ops, rawContactId, existing, contact);
        if (!ops.isEmpty()) {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        }
    }

    /** Data rows for phones, e-mails, company, web page and note; rawContactId -1 refers to op 0. */
    private static void addData(ArrayList<ContentProviderOperation> ops, long rawContactId, ArrayList<String> existing,
            ContentValues contact) {
        for (Object[] phone : PHONES) {
            add(ops, rawContactId, existing, Phone.CONTENT_ITEM_TYPE, contact.getAsString((String) phone[0]), Phone.TYPE,
                    (Integer) phone[1]);
        }
        for (int i = 1; i <= 3; i++) {
            add(ops, rawContactId, existing, Email.CONTENT_ITEM_TYPE, contact.getAsString("email" + i), Email.TYPE,
                    Email.TYPE_WORK);
        }
        add(ops, rawContactId, existing, Organization.CONTENT_ITEM_TYPE, contact.getAsString("company"),
                Organization.TITLE, contact.getAsString("job_title"));
        add(ops, rawContactId, existing, Website.CONTENT_ITEM_TYPE, contact.getAsString("web_page"), null, null);
        add(ops, rawContactId, existing, Note.CONTENT_ITEM_TYPE, contact.getAsString("body"), null, null);
    }

    private static void add(ArrayList<ContentProviderOperation> ops, long rawContactId, ArrayList<String> existing,
            String mimeType, String value, String extraColumn, Object extraValue) {
        if (TextUtils.isEmpty(value) || (existing != null && existing.contains(value))) {
            return;
        }
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        if (rawContactId == -1) {
            b.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            b.withValue(Data.RAW_CONTACT_ID, rawContactId);
        }
        b.withValue(Data.MIMETYPE, mimeType).withValue(Data.DATA1, value);
        if (extraColumn != null) {
            b.withValue(extraColumn, extraValue);
        }
        ops.add(b.build());
    }
}

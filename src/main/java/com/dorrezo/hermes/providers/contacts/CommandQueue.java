package com.dorrezo.hermes.providers.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.dorrezo.hermes.engine.AccountSetup;
import com.dorrezo.hermes.util.EasContacts;

import java.util.ArrayList;

/**
 * Mirrors the rows of eas_contacts into raw contacts of the Android contacts provider, account
 * type com.dorrezo.hermes and account name = the e-mail address. A raw contact carries the EAS row
 * id as SOURCE_ID and the EAS folder id as SYNC4. One queue collects the operations of one change
 * and is applied as one batch, since ContactOperationBuilder back-references positions in it.
 */
public class CommandQueue extends ArrayList<ContentProviderOperation> {

    private static final String TAG = CommandQueue.class.getSimpleName();
    private static final String ACCOUNT_TYPE = "com.dorrezo.hermes";

    private static final String[] NAME_KEYS = { "first_name", "last_name", "middle_name", "suffix",
        "yomi_first_name", "yomi_last_name", "title", "file_as" };
    private static final String[] PHONE_KEYS = { "mms", "work_fax", "work_phone", "work2_phone",
        "company_main_phone", "home_fax", "home_phone", "home2_phone", "mobile_phone", "car_phone",
        "radio_phone", "pager", "assistant_phone" };
    private static final String[] EMAIL_KEYS = { "email1", "email2", "email3" };
    private static final String[] IM_KEYS = { "im_address", "im_address2", "im_address3" };
    private static final String[] RELATION_KEYS = { "assistant_name", "manager_name", "spouse" };
    private static final String[] ORGANIZATION_KEYS = { "company", "job_title", "yomi_company", "office_location" };
    private static final String[] HOME_KEYS = { "home_city", "home_street", "home_country", "home_postal_code", "home_state" };
    private static final String[] WORK_KEYS = { "work_city", "work_street", "work_country", "work_postal_code", "work_state" };
    private static final String[] OTHER_KEYS = { "other_city", "other_street", "other_country", "other_postal_code", "other_state" };
    private static final String[] BUSINESS_KEYS = { "customer_id", "government_id", "account_name" };

    /** Makes the contacts of the account visible in the contacts app. */
    public static void registerAccount(Context context, String email) {
        AccountSetup.ensureContactsVisible(context, email);
    }

    /** Links a raw contact created in the contacts app to the EAS row made for it. */
    public static void mapRawContact(Context context, long easContactId, long rawContactId) {
        ContentValues values = new ContentValues();
        values.put(RawContacts.SOURCE_ID, String.valueOf(easContactId));
        context.getContentResolver().update(
                asSyncAdapter(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId)), values, null, null);
    }

    /**
     * Applies EAS rows to the contacts provider: each row carries contact_item_id (the EAS row
     * id) and either contact_is_deleted or the contact columns.
     */
    public static void queueChanges(Context context, String email, ContentValues[] rows) {
        ContentResolver resolver = context.getContentResolver();
        CommandQueue queue = new CommandQueue();
        for (ContentValues row : rows) {
            String sourceId = row.getAsString("contact_item_id");
            if (sourceId == null) {
                continue;
            }
            Boolean deleted = row.getAsBoolean("contact_is_deleted");
            long rawId = findRawContact(resolver, email, sourceId);
            if (deleted != null && deleted.booleanValue()) {
                if (rawId > 0) {
                    queue.add(ContentProviderOperation.newDelete(
                            asSyncAdapter(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId))).build());
                }
            } else if (rawId > 0) {
                queueExisting(context, queue, rawId, row, row);
            } else {
                String folderId = row.getAsString("folder_id");
                if (folderId == null) {
                    folderId = lookupFolderId(resolver, sourceId);
                }
                queueNew(context, queue, email, sourceId, folderId, row);
            }
        }
        queue.apply(resolver);
    }

    /**
     * Applies a local update: easRow is positioned on the first changed EAS row, changed holds
     * the columns that were written.
     */
    public static void queueUpdate(Context context, String email, Cursor easRow, ContentValues changed) {
        ContentResolver resolver = context.getContentResolver();
        CommandQueue queue = new CommandQueue();
        do {
            ContentValues full = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(easRow, full);
            String sourceId = full.getAsString("_id");
            long rawId = findRawContact(resolver, email, sourceId);
            if (rawId > 0) {
                queueExisting(context, queue, rawId, changed, full);
            } else {
                queueNew(context, queue, email, sourceId, full.getAsString("folder_id"), full);
            }
        } while (easRow.moveToNext());
        queue.apply(resolver);
    }

    public static void removeAccountContacts(ContentResolver resolver, String email) {
        resolver.delete(asSyncAdapter(RawContacts.CONTENT_URI),
                RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?",
                new String[] { email, ACCOUNT_TYPE });
    }

    public static void removeFolderContacts(ContentResolver resolver, String email, String folderId) {
        resolver.delete(asSyncAdapter(RawContacts.CONTENT_URI),
                RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.SYNC4 + "=?",
                new String[] { email, ACCOUNT_TYPE, folderId });
    }

    private void apply(ContentResolver resolver) {
        if (isEmpty()) {
            return;
        }
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, this);
        } catch (RemoteException e) {
            Log.e(TAG, "contacts batch failed", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "contacts batch failed", e);
        }
    }

    private static void queueNew(Context context, CommandQueue queue, String email, String sourceId,
            String folderId, ContentValues row) {
        ContactOperationBuilder builder =
                ContactOperationBuilder.forNewRawContact(context, sourceId, folderId, email, queue);
        builder.putName(row, false);
        builder.putPhones(row, false);
        builder.putEmails(row, false);
        builder.putNickname(row, false);
        builder.putPhoto(row, false);
        builder.putWebsite(row, false);
        builder.putNote(row, false);
        builder.putRelationships(row, false);
        builder.putOrganization(row, false);
        builder.putImAddresses(row, false);
        builder.putHomeAddress(row, false);
        builder.putWorkAddress(row, false);
        builder.putOtherAddress(row, false);
        builder.putBirthday(row, false);
        builder.putAnniversary(row, false);
        builder.putBusinessInfo(row, false);
    }

    /**
     * Updates the Data rows the raw contact has, kind by kind; kinds it lacks are added, and the
     * lists (phones, e-mails, IM, relations, photo) are replaced from the full row.
     */
    private static void queueExisting(Context context, CommandQueue queue, long rawId, ContentValues changed,
            ContentValues full) {
        ContactOperationBuilder builder = ContactOperationBuilder.forRawContact(context, rawId, queue);
        int updated = 0;
        Cursor data = context.getContentResolver().query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=?",
                new String[] { String.valueOf(rawId) }, null);
        if (data != null) {
            try {
                int idIndex = data.getColumnIndexOrThrow(Data._ID);
                int typeIndex = data.getColumnIndexOrThrow(Data.MIMETYPE);
                while (data.moveToNext()) {
                    Uri dataUri = ContentUris.withAppendedId(Data.CONTENT_URI, data.getLong(idIndex));
                    String type = data.getString(typeIndex);
                    if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                        updated |= builder.updateName(dataUri, changed, data);
                    } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(type)) {
                        updated |= builder.updateWebsite(dataUri, changed, data);
                    } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(type)) {
                        updated |= builder.updateNote(dataUri, changed, data);
                    } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(type)) {
                        updated |= builder.updateOrganization(dataUri, changed, data);
                    } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) {
                        updated |= builder.updatePostalAddress(dataUri, changed, data);
                    } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(type)) {
                        updated |= builder.updateNickname(dataUri, changed, data);
                    } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(type)) {
                        updated |= builder.updateBirthday(dataUri, changed, data);
                    } else if ("vnd.android.cursor.item/eas_personal".equals(type)) {
                        updated |= builder.updateAnniversary(dataUri, changed, data);
                    } else if ("vnd.android.cursor.item/eas_business".equals(type)) {
                        updated |= builder.updateBusinessInfo(dataUri, changed, data);
                    }
                }
            } finally {
                data.close();
            }
        }
        if ((updated & 1024) == 0 && touches(changed, NAME_KEYS)) {
            builder.putName(full, true);
        }
        if ((updated & 1) == 0 && changed.containsKey("web_page")) {
            builder.putWebsite(full, true);
        }
        if ((updated & 2) == 0 && changed.containsKey("body")) {
            builder.putNote(full, true);
        }
        if ((updated & 4) == 0 && touches(changed, ORGANIZATION_KEYS)) {
            builder.putOrganization(full, true);
        }
        if ((updated & 8) == 0 && touches(changed, HOME_KEYS)) {
            builder.putHomeAddress(full, true);
        }
        if ((updated & 16) == 0 && touches(changed, WORK_KEYS)) {
            builder.putWorkAddress(full, true);
        }
        if ((updated & 32) == 0 && touches(changed, OTHER_KEYS)) {
            builder.putOtherAddress(full, true);
        }
        if ((updated & 64) == 0 && changed.containsKey("nick_name")) {
            builder.putNickname(full, true);
        }
        if ((updated & 128) == 0 && changed.containsKey("birthday")) {
            builder.putBirthday(full, true);
        }
        if ((updated & 256) == 0 && changed.containsKey("anniversary")) {
            builder.putAnniversary(full, true);
        }
        if ((updated & 512) == 0 && touches(changed, BUSINESS_KEYS)) {
            builder.putBusinessInfo(full, true);
        }
        if (touches(changed, PHONE_KEYS)) {
            builder.putPhones(full, true);
        }
        if (touches(changed, EMAIL_KEYS)) {
            builder.putEmails(full, true);
        }
        if (touches(changed, IM_KEYS)) {
            builder.putImAddresses(full, true);
        }
        if (touches(changed, RELATION_KEYS)) {
            builder.putRelationships(full, true);
        }
        if (changed.containsKey("picture")) {
            builder.putPhoto(full, true);
        }
    }

    private static boolean touches(ContentValues values, String[] keys) {
        for (String key : keys) {
            if (values.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    private static long findRawContact(ContentResolver resolver, String email, String sourceId) {
        Cursor c = resolver.query(RawContacts.CONTENT_URI, ProjectionColumns.ID_PROJECTION,
                RawContacts.SOURCE_ID + "=? AND " + RawContacts.ACCOUNT_NAME + "=? AND " + RawContacts.ACCOUNT_TYPE + "=?",
                new String[] { sourceId, email, ACCOUNT_TYPE }, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return 0;
    }

    private static String lookupFolderId(ContentResolver resolver, String easId) {
        Cursor c = resolver.query(EasContacts.contentUri, new String[] { "folder_id" }, "_id=?",
                new String[] { easId }, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    private static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}

package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.dorrezo.hermes.engine.provision.SecureStorage;
import com.dorrezo.hermes.util.Messages;

/**
 * Contract and helpers for locally composed messages: the messages row, its local_messages_meta
 * row (sending type, original message, read report, inline part, S/MIME mode) and its
 * attachments. Drafts are saved in the Drafts folder and moved to the Outbox to be sent.
 */
public final class MailContract implements BaseColumns {

    public static final Uri CONTENT_URI = Messages.messagesUri;

    public static final Uri messagesUri = Messages.messagesUri;

    /** The widget's view of the messages (latest three, widget filter). */
    public static final Uri MESSAGES_URI = Messages.widgetMessagesUri;

    /** Writes here go straight to the table: a delete queues no server command. */
    public static final Uri MESSAGE_URI = Messages.serverMessagesUri;

    private static final String[] ATTACHMENT_COLUMNS = {
            "_display_name", "mime_type", "_size", "_data" };

    private MailContract() {
    }

    /**
     * Saves a composed message into the Drafts folder, as a new row or over existingRowId, and
     * returns its row id (-1 on failure). The intent action gives the sending type
     * (SAVE_NORMAL_MAIL 0, SAVE_REPLY_MAIL 1, SAVE_FORWARD_MAIL 2); a SendingType extra of 0 or
     * more overrides it.
     */
    public static long saveMail(Context context, Intent intent, long existingRowId) {
        FolderSyncStore store;
        try {
            store = AccountProvider.getInstance(context).getDatabase().getSyncHelper();
        } catch (AccountNotFoundException e) {
            return -1;
        } catch (MailboxNotReadyException e) {
            return -1;
        }
        ContentResolver resolver = context.getContentResolver();

        int sendingType = intent.getIntExtra("SendingType", -1);
        if (sendingType < 0) {
            String action = intent.getAction();
            if ("com.dorrezo.hermes.intent.action.SAVE_REPLY_MAIL".equals(action)) {
                sendingType = 1;
            } else if ("com.dorrezo.hermes.intent.action.SAVE_FORWARD_MAIL".equals(action)) {
                sendingType = 2;
            } else {
                sendingType = 0;
            }
        }

        ContentValues values = new ContentValues();
        values.put("folder_id", FolderHelper.getOrCreateDraftFolder(resolver));
        putMessageFields(values, intent.getStringExtra("To"), intent.getStringExtra("Cc"),
                intent.getStringExtra("Bcc"), intent.getStringExtra("Subject"),
                intent.getStringExtra("Body"), intent.getIntExtra("Importance", 1), -1L);
        SecureStorage.encryptValues(values);

        ContentValues meta = new ContentValues();
        meta.put("original_message_id", intent.getLongExtra("OriginalItemRid", -1L));
        meta.put("sending_type", sendingType);
        meta.put("inline_meta_data", intent.getStringExtra("InlineMetaData"));
        meta.put("mimeType", intent.getStringExtra("MimeType"));
        meta.put("smime_type", intent.getIntExtra("SMimeType", 0));
        meta.put("recipient_certs_count", intent.getIntExtra("RecipientCertsCount", 0));

        ContentValues[] attachments;
        if (intent.hasExtra("Attachments")) {
            attachments = toAttachmentValues(intent.getParcelableArrayExtra("Attachments"));
        } else {
            // Saving without an attachment list keeps the ones the draft already has.
            attachments = (existingRowId > 0) ? getAttachments(context, existingRowId) : null;
        }

        if (existingRowId > 0) {
            meta.put("read_report", isReadReceiptRequested(context, existingRowId) ? 1 : 0);
            store.updateMessage(existingRowId, values, meta, attachments);
            return existingRowId;
        }
        return store.insertMessage(values, meta, attachments);
    }

    /**
     * Moves the message rowId into the Outbox folder with the given fields, meta data and
     * attachments, ready to be sent. flags and priority are the values getFlags and getPriority
     * gave (S/MIME type and recipient certificate count). A dateReceived of -1 means now. The
     * body is taken as stored (already encrypted when storage encryption is on).
     */
    static void queueSendMessage(Context context, String outboxFolderId, long rowId,
            int sendType, long originalRowId, String to, String cc, String bcc, String subject,
            String body, ContentValues[] attachments, boolean smime, int importance,
            long dateReceived, String inlineMetaData, String mimeType, int flags, int priority) {
        FolderSyncStore store;
        try {
            store = AccountProvider.getInstance(context).getDatabase().getSyncHelper();
        } catch (AccountNotFoundException e) {
            return;
        } catch (MailboxNotReadyException e) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("folder_id", outboxFolderId);
        putMessageFields(values, to, cc, bcc, subject, body, importance, dateReceived);

        ContentValues meta = new ContentValues();
        meta.put("original_message_id", originalRowId);
        meta.put("sending_type", sendType);
        meta.put("read_report", isReadReceiptRequested(context, rowId) ? 1 : 0);
        meta.put("inline_meta_data", inlineMetaData);
        meta.put("mimeType", mimeType);
        meta.put("smime_type", smime ? flags : 0);
        meta.put("recipient_certs_count", priority);

        store.updateMessage(rowId, values, meta, attachments);
    }

    private static void putMessageFields(ContentValues values, String to, String cc,
            String bcc, String subject, String body, int importance, long dateReceived) {
        values.put("to_message", to);
        values.put("display_to", to);
        values.put("cc", cc);
        values.put("bcc", bcc);
        values.put("subject", subject);
        values.put("thread_topic", subject);
        values.put("body", body);
        values.put("body_type", 1);
        values.put("body_truncated", 0);
        values.put("importance", importance);
        values.put("read", 1);
        values.put("date_received", dateReceived == -1L ? System.currentTimeMillis() : dateReceived);
    }

    private static ContentValues[] toAttachmentValues(Parcelable[] parcels) {
        if (parcels == null || parcels.length == 0) {
            return null;
        }
        ContentValues[] result = new ContentValues[parcels.length];
        for (int i = 0; i < parcels.length; i++) {
            ContentValues source = (ContentValues) parcels[i];
            ContentValues att = new ContentValues();
            for (String column : ATTACHMENT_COLUMNS) {
                if (source.containsKey(column)) {
                    att.put(column, source.getAsString(column));
                }
            }
            result[i] = att;
        }
        return result;
    }

    /**
     * The columns of one message row (messages_view, so folder_type can be asked for), or null
     * when the row does not exist.
     */
    static ContentValues queryMessageValues(ContentResolver resolver, String[] columns, long rowId) {
        Cursor cursor = resolver.query(ContentUris.withAppendedId(Messages.messagesUri, rowId),
                columns, null, null, null);
        ContentValues values = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    values = new ContentValues();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String name = cursor.getColumnName(i);
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                values.putNull(name);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                values.put(name, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                values.put(name, cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                values.put(name, cursor.getBlob(i));
                                break;
                            default:
                                values.put(name, cursor.getString(i));
                                break;
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return values;
    }

    /**
     * The local_messages_meta row of a message, or null when there is none.
     */
    private static ContentValues queryMeta(Context context, long rowId, String[] columns) {
        SQLiteDatabase db = EmailProvider.getDatabase(context);
        if (db == null) {
            return null;
        }
        ContentValues values = null;
        Cursor cursor = db.query("local_messages_meta", columns, "message_id=?",
                new String[] { String.valueOf(rowId) }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    values = new ContentValues();
                    for (int i = 0; i < columns.length; i++) {
                        if (cursor.isNull(i)) {
                            values.putNull(columns[i]);
                        } else {
                            values.put(columns[i], cursor.getString(i));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return values;
    }

    private static int queryMetaInt(Context context, long rowId, String column, int defaultValue) {
        ContentValues values = queryMeta(context, rowId, new String[] { column });
        if (values == null || values.getAsInteger(column) == null) {
            return defaultValue;
        }
        return values.getAsInteger(column);
    }

    /** inline_meta_data and mimeType of the message, or null without meta data. */
    static ContentValues getInlineValues(Context context, long rowId) {
        return queryMeta(context, rowId, new String[] { "inline_meta_data", "mimeType" });
    }

    static boolean isReadReceiptRequested(Context context, long rowId) {
        return queryMetaInt(context, rowId, "read_report", 0) == 1;
    }

    /** 0 new, 1 reply, 2 forward, 3 inline (meeting) mail. */
    static int getSendingType(Context context, long rowId) {
        return queryMetaInt(context, rowId, "sending_type", 0);
    }

    /** The row id of the message replied to or forwarded, -1 when there is none. */
    public static long getOriginalRid(Context context, long rowId) {
        ContentValues values = queryMeta(context, rowId, new String[] { "original_message_id" });
        if (values == null || values.getAsLong("original_message_id") == null) {
            return -1L;
        }
        return values.getAsLong("original_message_id");
    }

    /** 0 none, 1 sign, 2 encrypt, 3 sign and encrypt. */
    public static int getSecurityMode(Context context, long rowId) {
        return queryMetaInt(context, rowId, "smime_type", 0);
    }

    static boolean isSmime(Context context, long rowId) {
        return getSecurityMode(context, rowId) != 0;
    }

    static int getSmimeFlags(Context context, long rowId) {
        return queryMetaInt(context, rowId, "recipient_certs_count", 0);
    }

    static int getFlags(Context context, long rowId) {
        return getSecurityMode(context, rowId);
    }

    static int getPriority(Context context, long rowId) {
        return getSmimeFlags(context, rowId);
    }

    /** The kind of a saved draft as the composer edits it: 0 normal, 1 forward, 2 reply. */
    public static int getMessageType(Context context, long rowId) {
        switch (getSendingType(context, rowId)) {
            case 1:
                return 2;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The attachment rows of a message (_display_name, mime_type, _size, _data), or null when it
     * has none.
     */
    static ContentValues[] getAttachments(Context context, long rowId) {
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(AttachmentContract.FILTER_URI, rowId),
                ATTACHMENT_COLUMNS, null, null, null);
        ContentValues[] result = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    result = new ContentValues[cursor.getCount()];
                    int i = 0;
                    while (cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("_display_name", cursor.getString(0));
                        values.put("mime_type", cursor.getString(1));
                        values.put("_size", cursor.getLong(2));
                        values.put("_data", cursor.getString(3));
                        result[i++] = values;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * A reply mail follows a meeting response unless the request said no response is wanted.
     */
    static boolean canSendMeetingResponseMail(Context context, long rowId) {
        Cursor cursor = context.getContentResolver().query(MeetingRequestsContract.CONTENT_URI,
                new String[] { "response_requested" }, "message_id=?",
                new String[] { String.valueOf(rowId) }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0) != 0;
                }
            } finally {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * message_type from the message class: 2 S/MIME encrypted, 3 S/MIME signed, 16 other S/MIME,
     * 15 non-delivery report, 0 anything else.
     */
    static int getMessageType(String messageClass) {
        if (messageClass == null) {
            return 0;
        }
        if (messageClass.startsWith("REPORT.") && messageClass.endsWith(".NDR")) {
            return 15;
        }
        if (messageClass.equals("IPM.Note.SMIME")) {
            return 2;
        }
        if (messageClass.equals("IPM.Note.SMIME.MultipartSigned")) {
            return 3;
        }
        if (messageClass.startsWith("IPM.Note.SMIME")) {
            return 16;
        }
        return 0;
    }

    /**
     * report_type from the message class: 1 non-delivery, 2 delivery receipt, 3 read receipt,
     * 4 not-read notification, 0 no report.
     */
    static int getReportType(String messageClass) {
        if (messageClass == null || !messageClass.startsWith("REPORT.")) {
            return 0;
        }
        if (messageClass.endsWith(".NDR")) {
            return 1;
        }
        if (messageClass.endsWith(".DR")) {
            return 2;
        }
        if (messageClass.endsWith(".IPNRN")) {
            return 3;
        }
        if (messageClass.endsWith(".IPNNRN")) {
            return 4;
        }
        return 0;
    }
}

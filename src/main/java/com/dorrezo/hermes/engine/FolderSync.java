package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorrezo.hermes.engine.command.SyncCommand;
import com.dorrezo.hermes.engine.protocol.AuthException;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.StringElement;
import com.dorrezo.hermes.engine.protocol.element.base.AttachmentInfo;
import com.dorrezo.hermes.engine.protocol.element.base.Policy;
import com.dorrezo.hermes.engine.protocol.element.base.Properties2;
import com.dorrezo.hermes.engine.protocol.element.base.SortOrder;
import com.dorrezo.hermes.engine.protocol.http.RequestAbortedException;
import com.dorrezo.hermes.engine.response.FolderSyncResponse;
import com.dorrezo.hermes.engine.sync.command.Add;
import com.dorrezo.hermes.engine.sync.command.ApplicationData;
import com.dorrezo.hermes.engine.sync.command.ChangeElement;
import com.dorrezo.hermes.engine.sync.command.CollectionElement;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.Commands;
import com.dorrezo.hermes.engine.sync.command.DeleteElement;
import com.dorrezo.hermes.engine.sync.command.DeletesAsMovesElement;
import com.dorrezo.hermes.engine.sync.command.EmailItemData;
import com.dorrezo.hermes.engine.sync.command.FolderId;
import com.dorrezo.hermes.engine.sync.command.GetChangesOption;
import com.dorrezo.hermes.engine.sync.command.SoftDeleteElement;
import com.dorrezo.hermes.engine.sync.command.Sync;
import com.dorrezo.hermes.engine.sync.command.SyncClass;
import com.dorrezo.hermes.engine.sync.command.SyncOptions;
import com.dorrezo.hermes.engine.sync.command.WindowSizeElement;
import com.dorrezo.hermes.util.AddressUtils;
import com.dorrezo.hermes.util.EasCalendars;
import com.dorrezo.hermes.util.EasContacts;
import com.dorrezo.hermes.util.EasNotes;
import com.dorrezo.hermes.util.EasTasks;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderKinds;
import com.dorrezo.hermes.util.ProviderUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpResponseException;

/**
 * Item sync of one folder (ActiveSync Sync command): sends the folder's local changes (the
 * SyncOperation's commands), stores the server's adds, changes and deletes in the folder's
 * provider, and keeps the folder's sync key, looping while the server has more.
 */
final class FolderSync {

    private static final String TAG = FolderSync.class.getSimpleName();

    private static final int WINDOW_SIZE = 50;

    private static final SimpleDateFormat utcDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final Context context;

    private final int folderKind;

    private final String folderId;

    private final SyncOperation operation;

    FolderSync(Context context, int folderKind, String folderId) {
        this(context, folderKind, folderId, new FolderSyncOperation(context, folderKind, folderId));
    }

    FolderSync(Context context, int folderKind, String folderId, SyncOperation operation) {
        this.context = context;
        this.folderKind = folderKind;
        this.folderId = folderId;
        this.operation = operation;
    }

    /**
     * True while the key is the initial one: the folder has not been synced yet.
     */
    static boolean isSuccess(FolderId syncKey) {
        return syncKey == null || FolderId.INITIAL.getValue().equals(syncKey.getValue());
    }

    /**
     * Starts the folder over: its items are dropped and a sync with key 0 fetches the first
     * key. Broadcasts INITIALIZE_FOLDER_STARTED, then _DONE or _FAILED.
     *
     * @return the Sync status (1 OK) or a negative error code
     */
    static int initializeFolder(Context context, int folderKind, String folderId) {
        Intent intent = new Intent("com.dorrezo.hermes.intent.action.INITIALIZE_FOLDER_STARTED");
        intent.putExtra("FolderKind", folderKind);
        intent.putExtra("FolderId", folderId);
        context.sendBroadcast(intent.putExtra("StatusCode", 1));

        ContentResolver resolver = context.getContentResolver();
        int status;
        try {
            AccountProvider account = AccountProvider.getInstance(context);
            FolderSyncStore.setFolderSyncKey(resolver, folderKind, folderId, "0");
            FolderSyncStore.markFolderSync(resolver, folderKind, folderId, false, false);
            int folderType = FolderSyncStore.getFolderType(resolver, folderKind, folderId);
            CollectionId collectionId = CollectionId.of(folderId);
            CollectionElement collection = CollectionElement.create(SyncClass.fromCode(folderType),
                    FolderId.INITIAL, null, collectionId, null, null, null, null, null, null);
            FolderSyncResponse response = execute(context, account,
                    Sync.of(new CollectionElement[] { collection }));
            status = statusOf(response, collectionId);
            if (status == 1) {
                FolderId newKey = response.getFolderId(collectionId);
                if (newKey == null) {
                    status = -6;
                } else {
                    FolderSyncStore.setFolderSyncKey(resolver, folderKind, folderId, newKey.getValue());
                }
            }
        } catch (Exception e) {
            status = errorCodeOf(context, e);
        }

        intent.putExtra("StatusCode", status);
        context.sendBroadcast(intent.setAction(status == 1
                ? "com.dorrezo.hermes.intent.action.INITIALIZE_FOLDER_DONE"
                : "com.dorrezo.hermes.intent.action.INITIALIZE_FOLDER_FAILED"));
        return status;
    }

    /**
     * Sends the Sync, provisioning once when the server asks for it.
     */
    private static FolderSyncResponse execute(Context context, AccountProvider account, Sync sync) throws java.io.IOException {
        try {
            return (FolderSyncResponse) new SyncCommand(context, account.buildProperties(false), sync)
                    .executeWithDefaults();
        } catch (ProvisionException e) {
            int provisioned = new Provisioner(context).provision();
            if (provisioned != 1) {
                throw new com.dorrezo.hermes.engine.protocol.SyncFailureException(
                        "Provision failed..." + provisioned);
            }
            return (FolderSyncResponse) new SyncCommand(context, account.buildProperties(false), sync)
                    .executeWithDefaults();
        }
    }

    /** The collection's Sync status; an empty reply (nothing changed) counts as 1. */
    private static int statusOf(FolderSyncResponse response, CollectionId collectionId) {
        if (response == null || response.getFolderSyncData() == null) {
            return 1;
        }
        CodedStatus status = response.getOptions(collectionId);
        return (status != null) ? status.getCode() : -6;
    }

    private static int errorCodeOf(Context context, Exception e) {
        EventLog.logError(context, TAG, e.toString());
        if (e instanceof HttpResponseException) {
            return ((HttpResponseException) e).getStatusCode();
        } else if (e instanceof SocketTimeoutException) {
            return -2;
        } else if (e instanceof InterruptedIOException) {
            return -12;
        } else if (e instanceof SocketException) {
            return -1;
        } else if (e instanceof UnknownHostException) {
            return -3;
        } else if (e instanceof SSLException) {
            return -4;
        } else if (e instanceof AuthException) {
            return -5;
        } else if (e instanceof com.dorrezo.hermes.engine.protocol.SyncFailureException) {
            return -7;
        } else if (e instanceof ProvisionException) {
            return -8;
        } else if (e instanceof RequestAbortedException) {
            return -99;
        } else if (e instanceof IOException) {
            return -16;
        } else if (e instanceof StorageFullException) {
            return -101;
        } else if (e instanceof AccountNotFoundException) {
            return -102;
        } else if (e instanceof MailboxNotReadyException) {
            return -103;
        } else if (e instanceof IllegalStateException) {
            return 0;
        }
        return -999;
    }

    /**
     * @return the Sync status of the folder (1 OK, 3 invalid key, ...), -11 when the previous
     *         sync of the folder was interrupted, or a negative error code
     */
    int sync() {
        AccountProvider account;
        FolderSyncStore store;
        try {
            account = AccountProvider.getInstance(context);
            store = account.getDatabase().getSyncHelper();
        } catch (AccountNotFoundException e) {
            return -102;
        } catch (MailboxNotReadyException e) {
            return -103;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues folder = FolderSyncStore.queryValues(resolver, folderKind,
                new String[] { "_id", "folder_type", "display_name", "sync_key" }, "folder_id=?",
                new String[] { folderId });
        if (folder == null) {
            return 0;
        }
        String syncKey = folder.getAsString("sync_key");
        if (isSuccess(FolderId.of(syncKey))) {
            int status = initializeFolder(context, folderKind, folderId);
            if (status != 1) {
                return status;
            }
            syncKey = store.getFolderSyncKey(folderKind, folderId);
        }

        try {
            if (folderKind == 2) {
                store.beginSync(folderKind, folderId);
            }
            store.beginItemSync(folderKind, folderId);
        } catch (Exception e) {
            // FolderException (thrown unchecked): the last sync of this folder did not finish
            if (e instanceof FolderException) {
                return -11;
            }
            throw (RuntimeException) e;
        }

        ProtocolVersion version = account.getProtocolVersion();
        SyncClass syncClass = SyncClass.fromCode(folder.getAsInteger("folder_type"));
        CollectionId collectionId = CollectionId.of(folderId);
        Bundle report = new Bundle();
        int added = 0;
        int updated = 0;
        int deleted = 0;
        ArrayList<Long> newMessages = new ArrayList<Long>();
        String latestKey = null;
        int status;
        try {
            SyncOptions options = buildOptions(account, version);
            boolean first = true;
            boolean more;
            do {
                Commands commands = (first && operation != null)
                        ? operation.collectResult(version) : null;
                CollectionElement collection = CollectionElement.create(syncClass,
                        FolderId.of(syncKey), null, collectionId, null,
                        (folderKind == 2) ? DeletesAsMovesElement.create(true) : null,
                        GetChangesOption.of(true), WindowSizeElement.create(WINDOW_SIZE), options,
                        commands);
                FolderSyncResponse response = execute(context, account,
                        Sync.of(new CollectionElement[] { collection }));
                status = statusOf(response, collectionId);
                if (status != 1) {
                    break;
                }
                if (response == null || response.getFolderSyncData() == null) {
                    // nothing changed on the server: the key stays
                    latestKey = syncKey;
                    if (first && operation != null && commands != null) {
                        operation.applyChanges(response, collectionId);
                    }
                    break;
                }
                queueServerChanges(store, response, collectionId);
                store.bulkExecute(ProviderUtils.getSourceUri(folderKind), report, false);
                added += report.getInt("AffectedInserts");
                updated += report.getInt("AffectedUpdates");
                deleted += report.getInt("AffectedDeletes");
                if (folderKind == 2) {
                    for (long id : report.getLongArray("InsertedIds")) {
                        newMessages.add(id);
                    }
                }
                if (first && operation != null) {
                    operation.applyChanges(response, collectionId);
                }
                FolderId newKey = response.getFolderId(collectionId);
                if (newKey != null) {
                    syncKey = newKey.getValue();
                }
                latestKey = syncKey;
                more = response.hasMoreAvailable(collectionId);
                first = false;
            } while (more);
        } catch (Exception e) {
            status = errorCodeOf(context, e);
            latestKey = null;
        }

        report.putInt("AffectedInserts", added);
        report.putInt("AffectedUpdates", updated);
        report.putInt("AffectedDeletes", deleted);
        store.finishSync(folderKind, folderId, folder.getAsString("display_name"),
                status == 1 ? latestKey : null, report);

        if (status == 1) {
            int removed = report.getInt("AffectedDeletes");
            if (added + updated + removed > 0) {
                HermesUtils.broadcastItemChanges(context, folderKind,
                        folder.getAsLong("_id"), added, updated, removed);
            }
            if (folderKind == 2 && !newMessages.isEmpty()
                    && account.getBooleanValue("attachments_enabled")) {
                for (long rowId : newMessages) {
                    SyncControllerService.downloadAttachments(context, rowId);
                }
            }
        }
        return status;
    }

    /**
     * Options of the folder kind: the filter and truncation the user chose for the kind, and
     * for mail the body preference the account allows.
     */
    private SyncOptions buildOptions(AccountProvider account, ProtocolVersion version) {
        ContentValues kind = FolderKinds.queryActiveFolderKind(context.getContentResolver(),
                new String[] { "filter", "truncation", "truncation_size", "body_type" }, folderKind);
        Integer filter = null;
        Integer truncation = null;
        Integer truncationSize = null;
        int bodyType = 1;
        if (kind != null) {
            filter = kind.getAsInteger("filter");
            truncation = kind.getAsInteger("truncation");
            if (truncation != null && truncation.intValue() < 0) {
                truncation = null;
            }
            truncationSize = kind.getAsInteger("truncation_size");
            if (kind.getAsInteger("body_type") != null) {
                bodyType = kind.getAsInteger("body_type");
            }
        }
        if (filter != null && filter.intValue() <= 0) {
            filter = null;
        }
        if (folderKind != 2 && folderKind != 4) {
            // only mail and calendar folders take a date filter
            filter = null;
        }
        if (version == null || version.compareTo(ProtocolVersion.ITEM_OPERATIONS) < 0) {
            return SyncOptions.create(filter, truncation, null);
        }
        SortOrder[] preferences;
        if (folderKind == 2) {
            int maxText = account.getIntValue("max_email_body_truncation_size");
            int maxHtml = account.getIntValue("max_email_html_body_truncation_size");
            if (truncationSize != null && truncationSize.intValue() >= 0) {
                // the user's download size (kept within the policy's limit by adjustSizeLimit)
                maxText = truncationSize.intValue();
                maxHtml = truncationSize.intValue();
            }
            if (account.getBooleanValue("allow_html_email") && bodyType == 2) {
                preferences = new SortOrder[] { SortOrder.create(Policy.HTML.getCode(), maxHtml, 0) };
            } else {
                preferences = new SortOrder[] { SortOrder.create(Policy.PLAIN.getCode(), maxText, 0) };
            }
        } else {
            preferences = new SortOrder[] { SortOrder.create(Policy.PLAIN.getCode(), null, null) };
        }
        return SyncOptions.create(filter, null, preferences);
    }

    /**
     * Queues the server's commands of the collection in the store.
     */
    private void queueServerChanges(FolderSyncStore store, FolderSyncResponse response,
            CollectionId collectionId) {
        Add[] adds = response.getAdds(collectionId);
        if (adds != null) {
            for (Add add : adds) {
                if (add.serverId == null || add.applicationData == null) {
                    continue;
                }
                queueAdd(store, add.serverId.getValue(), add.applicationData);
            }
        }
        ChangeElement[] changes = response.getChanges(collectionId);
        if (changes != null) {
            for (ChangeElement change : changes) {
                if (change.serverId == null || change.applicationData == null) {
                    continue;
                }
                queueChange(store, change.serverId.getValue(), change.applicationData);
            }
        }
        DeleteElement[] deletes = response.getDeletes(collectionId);
        if (deletes != null) {
            for (DeleteElement delete : deletes) {
                if (delete.serverId != null) {
                    queueDelete(store, delete.serverId.getValue());
                }
            }
        }
        SoftDeleteElement[] softDeletes = response.getSoftDeletes(collectionId);
        if (softDeletes != null) {
            for (SoftDeleteElement softDelete : softDeletes) {
                if (softDelete.serverId != null) {
                    queueDelete(store, softDelete.serverId.getValue());
                }
            }
        }
    }

    private void queueAdd(FolderSyncStore store, String serverId, ApplicationData data) {
        switch (folderKind) {
            case 2: {
                ContentValues values = emailToValues(null, null, data);
                values.put("folder_id", folderId);
                values.put("item_id", serverId);
                EmailItemData email = data.emailProperties;
                store.queueMessageInsert(values, attachmentsOf(data),
                        (email != null) ? meetingRequestOf(email) : null,
                        (email != null) ? flagOf(email) : null);
                break;
            }
            case 4: {
                ContentValues values = itemToValues(null, null, data);
                values.put("folder_id", folderId);
                values.put("item_id", serverId);
                store.queueEventInsert(values, ItemConverter.attendeesOf(data),
                        ItemConverter.exceptionsOf(data));
                break;
            }
            case 3:
            case 5:
            case 6: {
                ContentValues values = itemToValues(null, null, data);
                values.put("folder_id", folderId);
                values.put("item_id", serverId);
                store.queueBatch(serverUriOf(folderKind), new ContentValues[] { values });
                break;
            }
            default:
                break;
        }
    }

    private void queueChange(FolderSyncStore store, String serverId, ApplicationData data) {
        switch (folderKind) {
            case 2: {
                ContentValues values = emailToValues(null, null, data);
                EmailItemData email = data.emailProperties;
                store.queueMessageUpdate(values, folderId, serverId,
                        (email != null) ? flagOf(email) : null);
                break;
            }
            case 3:
                store.queueItemUpdate(itemToValues(null, null, data), folderId, serverId);
                break;
            case 4:
                store.queueEventUpdate(itemToValues(null, null, data), folderId, serverId,
                        ItemConverter.attendeesOf(data), ItemConverter.exceptionsOf(data));
                break;
            case 5:
                store.queueTaskUpdate(itemToValues(null, null, data), folderId, serverId);
                break;
            case 6:
                store.queueNoteUpdate(itemToValues(null, null, data), folderId, serverId);
                break;
            default:
                break;
        }
    }

    private void queueDelete(FolderSyncStore store, String serverId) {
        switch (folderKind) {
            case 2:
                store.queueMessageDelete(folderId, serverId);
                break;
            case 3:
                store.queueItemDelete(folderId, serverId);
                break;
            case 4:
                store.queueEventDelete(folderId, serverId);
                break;
            case 5:
                store.queueTaskDelete(folderId, serverId);
                break;
            case 6:
                store.queueNoteDelete(folderId, serverId);
                break;
            default:
                break;
        }
    }

    private static Uri serverUriOf(int folderKind) {
        switch (folderKind) {
            case 3:
                return EasContacts.serverUri;
            case 4:
                return EasCalendars.serverCalendarsUri;
            case 5:
                return EasTasks.serverTasksUri;
            default:
                return EasNotes.serverNotesUri;
        }
    }

    /** The text of an element (its value, or its code for coded elements), or null. */
    static String textOf(Object element) {
        if (element == null) {
            return null;
        } else if (element instanceof StringElement) {
            return ((StringElement) element).getValue();
        } else if (element instanceof CodedStatus) {
            return String.valueOf(((CodedStatus) element).getCode());
        }
        return element.toString();
    }

    static void put(ContentValues values, String column, Object element) {
        String text = textOf(element);
        if (text != null) {
            values.put(column, text);
        }
    }

    private static long parseUtcDate(String text) {
        synchronized (utcDateFormat) {
            try {
                return utcDateFormat.parse(text).getTime();
            } catch (ParseException e) {
                try {
                    SimpleDateFormat compact = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                    compact.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return compact.parse(text).getTime();
                } catch (ParseException e2) {
                    return new Date().getTime();
                }
            }
        }
    }

    /**
     * The messages row of a server email item: each column only when the server sent the field.
     * The first two arguments are unused (null at every call).
     */
    static ContentValues emailToValues(Object unused1, Object unused2, ApplicationData data) {
        ContentValues result = new ContentValues();
        EmailItemData email = data.emailProperties;
        if (email != null) {
            put(result, "body", email.body);
            if (email.bodyTruncated != null) {
                result.put("body_truncated", email.bodyTruncated.getCode());
            } else {
                result.put("body_truncated", 0);
            }
            put(result, "estimated_size", email.estimatedSize);
            put(result, "cc", email.cc);
            put(result, "bcc", email.bcc);
            if (email.dateReceived != null) {
                result.put("date_received", parseUtcDate(email.dateReceived.getValue()));
            }
            put(result, "display_to", email.displayTo);
            if (email.from != null) {
                result.put("from_message", email.from.getValue());
                result.put("display_from", AddressUtils.extractDisplayName(email.from.getValue()));
            }
            if (email.importance != null) {
                result.put("importance", email.importance.getCode());
            }
            if (email.messageClass != null) {
                String messageClass = email.messageClass.getValue();
                result.put("message_class", messageClass);
                result.put("message_type", MailContract.getMessageType(messageClass));
                result.put("report_type", MailContract.getReportType(messageClass));
            }
            if (email.read != null) {
                result.put("read", email.read.getCode());
            }
            put(result, "reply_to", email.replyTo);
            put(result, "subject", email.subject);
            put(result, "thread_topic", email.threadTopic);
            put(result, "to_message", email.to);
            if (email.categories != null && email.categories.items != null) {
                StringBuilder sb = new StringBuilder();
                for (Object category : email.categories.items) {
                    String name = textOf(category);
                    if (name != null) {
                        sb.append(name).append('\n');
                    }
                }
                result.put("categories", sb.toString());
            }
            if (email.flag != null) {
                put(result, "flag_status", email.flag.status);
            }
            if (email.getReplyAction() > 0) {
                result.put("reply_action", email.getReplyAction());
                result.put("reply_time", email.getReplyTime());
            }
        }
        // AirSyncBase body (12.0 and later) replaces the 2.5 email body.
        Properties2 body = data.properties;
        if (body != null) {
            put(result, "body", body.body);
            if (body.bodyType != null) {
                result.put("body_type", body.bodyType.getCode());
            }
            result.put("body_truncated", (body.truncated != null
                    && !"0".equals(body.truncated.getValue())) ? 1 : 0);
            put(result, "estimated_size", body.estimatedSize);
        }
        put(result, "native_body_type", data.nativeBodyType);
        return result;
    }

    /** Rows of the attachments table for the item's attachments, or null. */
    private static ContentValues[] attachmentsOf(ApplicationData data) {
        if (data.calendarOptions == null || data.calendarOptions.attachments == null) {
            return null;
        }
        AttachmentInfo[] infos = data.calendarOptions.attachments;
        ContentValues[] rows = new ContentValues[infos.length];
        for (int i = 0; i < infos.length; i++) {
            AttachmentInfo info = infos[i];
            ContentValues row = new ContentValues();
            String name = textOf(info.displayName);
            row.put("_display_name", name);
            put(row, "server_path", info.serverPath);
            put(row, "_size", info.size);
            put(row, "method", info.method);
            put(row, "content_id", info.contentId);
            put(row, "content_location", info.contentLocation);
            row.put("is_inline", (info.inline != null && info.inline.getCode() == 1) ? 1 : 0);
            row.put("mime_type", MimeTypes.getMimeType("application/octet-stream", name));
            rows[i] = row;
        }
        return rows;
    }

    /** The meeting_requests row of a meeting request mail, or null. */
    private static ContentValues meetingRequestOf(EmailItemData email) {
        if (email.meetingRequest == null) {
            return null;
        }
        com.dorrezo.hermes.engine.protocol.wbxml.calendar.CalendarItem item = email.meetingRequest;
        ContentValues row = new ContentValues();
        put(row, "all_day_event", item.allDayEvent);
        put(row, "start_time", item.startTime);
        put(row, "dt_stamp", item.dtStamp);
        put(row, "end_time", item.endTime);
        put(row, "instance_type", item.instanceType);
        put(row, "location", item.location);
        put(row, "organizer", item.organizer);
        put(row, "recurrence_id", item.recurrenceId);
        put(row, "reminder", item.reminder);
        put(row, "response_requested", item.responseRequested);
        put(row, "sensitivity", item.sensitivity);
        put(row, "busy_status", item.busyStatus);
        put(row, "time_zone", item.timeZone);
        put(row, "global_obj_id", item.globalObjId);
        return row;
    }

    /** The flags row of a flagged mail, or null. */
    private static ContentValues flagOf(EmailItemData email) {
        if (email.flag == null) {
            return null;
        }
        com.dorrezo.hermes.engine.protocol.eas.email.TaskProperties flag = email.flag;
        ContentValues row = new ContentValues();
        put(row, "subject", flag.subject);
        put(row, "status", flag.status);
        put(row, "flag_type", flag.flagType);
        put(row, "date_completed", flag.dateCompleted);
        put(row, "complete_time", flag.completeTime);
        put(row, "start_date", flag.startDate);
        put(row, "due_date", flag.dueDate);
        put(row, "utc_start_date", flag.utcStartDate);
        put(row, "utc_end_date", flag.utcEndDate);
        put(row, "reminder_set", flag.reminderSet);
        put(row, "reminder_time", flag.reminderTime);
        put(row, "ordinal_date", flag.ordinalDate);
        put(row, "sub_ordinal_date", flag.subOrdinalDate);
        return row.size() > 0 ? row : null;
    }

    /**
     * The provider row of a contact, calendar, task or note item. The first two arguments are
     * unused (null at every call).
     */
    static ContentValues itemToValues(Object unused1, Object unused2, ApplicationData data) {
        return ItemConverter.toValues(data);
    }
}

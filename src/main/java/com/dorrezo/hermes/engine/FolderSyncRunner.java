package com.dorrezo.hermes.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.dorrezo.hermes.engine.command.FolderSyncCommand;
import com.dorrezo.hermes.engine.protocol.ProvisionException;
import com.dorrezo.hermes.engine.protocol.SyncFailureException;
import com.dorrezo.hermes.engine.protocol.model.foldersync.Folder;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderAddition;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderDeletion;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderSyncData;
import com.dorrezo.hermes.engine.response.FolderSyncResponse2;
import com.dorrezo.hermes.util.EventLog;
import com.dorrezo.hermes.util.FolderTypes;
import com.dorrezo.hermes.util.FolderUris;
import com.dorrezo.hermes.util.ProviderUtils;

/**
 * Folder hierarchy sync (ActiveSync FolderSync): brings the folder tables of every kind in line
 * with the server's folder list, using the account's master sync key.
 */
final class FolderSyncRunner {

    private static final String TAG = FolderSyncRunner.class.getSimpleName();

    private static final Uri SYNC_MASTER_URI =
            Uri.parse("content://com.dorrezo.hermes.providers.email/sync_master");

    private final Context context;

    FolderSyncRunner(Context context) {
        this.context = context;
    }

    /**
     * Starts the folder list over when reset is set (the master key goes back to "0", which
     * empties all_folders), then syncs it. On account creation (firstTime) the local folders the
     * app needs are made when the server has none: Drafts, Outbox, Notes and Tasks.
     */
    static int resetAndSync(Context context, boolean reset, boolean firstTime) {
        if (reset) {
            ContentValues values = new ContentValues();
            values.put("sync_key", "0");
            context.getContentResolver().update(SYNC_MASTER_URI, values, null, null);
        }
        int status = new FolderSyncRunner(context).sync();
        if (status == 1 && firstTime) {
            FolderHelper.getOrCreateDraftFolder(context.getContentResolver());
            FolderHelper.getOrCreateOutboxFolder(context.getContentResolver());
            if (!hasFolderOfKind(context, 6)) {
                HermesUtils.createNotesFolder(context);
            }
            if (!hasFolderOfKind(context, 5)) {
                HermesUtils.createTasksFolder(context);
            }
        }
        return status;
    }

    private static boolean hasFolderOfKind(Context context, int folderKind) {
        Uri uri = ProviderUtils.getFolderUri(folderKind);
        if (uri == null) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] { "_id" }, null,
                null, null);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Folders synced automatically from the start: Inbox and the default calendar, contacts,
     * tasks and notes folders.
     */
    private static int defaultAutoSync(int folderType) {
        switch (folderType) {
            case 2:
            case 7:
            case 8:
            case 9:
            case 10:
                return 1;
            default:
                return 0;
        }
    }

    private static ContentValues folderValues(Object serverId, Object parentId, Object displayName,
            int folderType, int folderKind) {
        ContentValues values = new ContentValues();
        values.put("folder_id", FolderSync.textOf(serverId));
        String parent = FolderSync.textOf(parentId);
        values.put("parent_id", parent != null ? parent : "0");
        values.put("display_name", FolderSync.textOf(displayName));
        values.put("folder_type", folderType);
        values.put("folder_kind", folderKind);
        return values;
    }

    private static int typeOf(Object type) {
        try {
            return Integer.parseInt(FolderSync.textOf(type).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private FolderSyncResponse2 execute(AccountProvider account, FolderSyncData request) throws java.io.IOException {
        try {
            return (FolderSyncResponse2) new FolderSyncCommand(context,
                    account.buildProperties(false), request).executeWithDefaults();
        } catch (ProvisionException e) {
            int provisioned = new Provisioner(context).provision();
            if (provisioned != 1) {
                throw new SyncFailureException("Provision failed..." + provisioned);
            }
            return (FolderSyncResponse2) new FolderSyncCommand(context,
                    account.buildProperties(false), request).executeWithDefaults();
        }
    }

    /**
     * @return the FolderSync status (1 OK, 9 invalid key, ...) or a negative error code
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
        String accountName = account.getStringValue("email_address");

        store.beginMasterSync();
        String newKey = null;
        int added = 0;
        int updated = 0;
        int deleted = 0;
        int status;
        try {
            FolderSyncResponse2 response = execute(account,
                    new FolderSyncData(store.getMasterSyncKey()));
            status = (response.getChanges() != null) ? typeOf(response.getChanges()) : -6;
            if (status == 1) {
                FolderAddition[] additions = response.getAdditions();
                if (additions != null) {
                    for (FolderAddition folder : additions) {
                        int type = typeOf(folder.type);
                        int kind = ProviderUtils.kindToType(type);
                        if (kind < 0) {
                            continue;
                        }
                        ContentValues values = folderValues(folder.serverId, folder.parentId,
                                folder.displayName, type, kind);
                        values.put("auto_sync", FolderTypes.isContactKind(type)
                                ? defaultAutoSync(type) : 0);
                        store.queueFolderInsert(kind, values, accountName);
                    }
                }
                Folder[] updates = response.getFolders();
                if (updates != null) {
                    for (Folder folder : updates) {
                        int type = typeOf(folder.type);
                        int kind = ProviderUtils.kindToType(type);
                        if (kind < 0) {
                            continue;
                        }
                        ContentValues values = folderValues(folder.serverId, folder.parentId,
                                folder.displayName, type, kind);
                        store.queueFolderUpdate(kind, values, FolderSync.textOf(folder.serverId),
                                accountName);
                    }
                }
                FolderDeletion[] deletions = response.getDeletions();
                if (deletions != null) {
                    for (FolderDeletion folder : deletions) {
                        String folderId = FolderSync.textOf(folder.serverId);
                        ContentValues known = store.queryFolderValues(
                                new String[] { "folder_kind" }, "folder_id=?",
                                new String[] { folderId });
                        if (known != null && known.getAsInteger("folder_kind") != null) {
                            store.queueFolderDelete(known.getAsInteger("folder_kind"), folderId,
                                    accountName);
                        }
                    }
                }
                Bundle report = store.bulkExecute(FolderUris.folders, new Bundle(), false);
                added = report.getInt("AffectedInserts");
                updated = report.getInt("AffectedUpdates");
                deleted = report.getInt("AffectedDeletes");
                newKey = FolderSync.textOf(response.getHierarchy());
            }
        } catch (Exception e) {
            status = errorCodeOf(e);
        }
        store.finishMasterSync(status == 1 ? newKey : null);

        if (status == 1) {
            Intent intent = new Intent("com.dorrezo.hermes.intent.action.FOLDER_CHANGES_OCCURRED");
            intent.putExtra("nAddedFolders", added);
            intent.putExtra("nUpdatedFolders", updated);
            intent.putExtra("nDeletedFolders", deleted);
            context.sendBroadcast(intent);
        }
        EventLog.logInfo(context, TAG, "FolderSync finished - status: " + status);
        return status;
    }

    private int errorCodeOf(Exception e) {
        EventLog.logError(context, TAG, e.toString());
        if (e instanceof org.apache.http.client.HttpResponseException) {
            return ((org.apache.http.client.HttpResponseException) e).getStatusCode();
        } else if (e instanceof java.net.SocketTimeoutException) {
            return -2;
        } else if (e instanceof java.io.InterruptedIOException) {
            return -12;
        } else if (e instanceof java.net.SocketException) {
            return -1;
        } else if (e instanceof java.net.UnknownHostException) {
            return -3;
        } else if (e instanceof javax.net.ssl.SSLException) {
            return -4;
        } else if (e instanceof com.dorrezo.hermes.engine.protocol.AuthException) {
            return -5;
        } else if (e instanceof SyncFailureException) {
            return -7;
        } else if (e instanceof ProvisionException) {
            return -8;
        } else if (e instanceof java.io.IOException) {
            return -16;
        } else if (e instanceof IllegalStateException) {
            return 0;
        }
        return -9;
    }
}

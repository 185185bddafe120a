package com.dorrezo.hermes.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dorrezo.hermes.engine.sync.command.ChangeElement;
import com.dorrezo.hermes.engine.sync.command.StatusElement;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.Commands;
import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.response.FolderSyncResponse;

import java.util.ArrayList;

/**
 * Instances of this class represent sync operations to be executed
 * on a specific folder contents.
 */

class FolderSyncOperation extends SyncOperation {

    /**
     * The identifier of the folder that this operation works on.
     */

    private final String folderKey;

    /**
     * The operation mode.
     */

    private final int mode;

    /**
     * The context used to reach the content resolver.
     */

    private final Context context;

    /**
     * Identifiers of the items collected for the command; they are marked clean
     * when the response lists no changes.
     */

    private final ArrayList pendingFolders;

    /**
     * Creates an instance for the given mode and folder.
     */

    public FolderSyncOperation(Context context, int mode, String parentId) {
        folderKey = parentId;
        this.mode = mode;
        this.context = context;
        pendingFolders = new ArrayList();
    }

    /**
     * Applies an execution result to the store as a sign of items synchronized.
     *
     * @param result represents the execution result.
     */

    @Override
    public void applyChanges(FolderSyncResponse result, CollectionId collectionId) {
        ContentValues values;
        ContentResolver resolver = context.getContentResolver();
        // Every update below targets this one URI and selects rows by folder and item.
        Uri uri = FolderSyncStore.getFolderUri(2);
        values = new ContentValues();
        // Clearing sync_dirty marks each selected item as synchronized.
        values.put("sync_dirty", 0);
        ChangeElement[] collection = result.getChanges(collectionId);
        if (collection != null) {
            for (final ChangeElement element : collection) {
                // Only UPDATED elements are marked clean. Any other status is handed to verify(),
                // and that item stays dirty.
                StatusElement status = element.getStatusOrDefault();
                if (status == StatusElement.UPDATED) {
                    resolver.update(uri, values,
                            FolderSyncStore.folderAndItemSelection(folderKey, element.serverId.getValue()), null);
                } else {
                    status.verify();
                }
            }
        } else {
            // When the response lists no changes for this collection, every item gathered by
            // collectResult is taken as accepted and marked clean.
            for (String itemId : (ArrayList<String>) pendingFolders) {
                resolver.update(uri, values,
                        FolderSyncStore.folderAndItemSelection(folderKey, itemId), null);
            }
        }
        // Emptied after every apply, so the next collectResult starts with an empty pending list.
        // trimToSize also releases the capacity it used.
        pendingFolders.clear();
        pendingFolders.trimToSize();
    }


    /**
     * Builds the change command for the dirty items of the folder. Returns null
     * if nothing was collected or the mode is not handled.
     */

    @Override
    public Commands collectResult(ProtocolVersion serverVersion) {
        Commands result = null;
        ContentResolver resolver = context.getContentResolver();
        ArrayList items = new ArrayList();
        // Only mode 2 builds a command. Any other mode returns null and leaves pendingFolders
        // untouched.
        switch (mode) {
            case 2:
                // loadDirtyItems fills both items and pendingFolders. A command is built only when
                // it returns true.
                if (MessageLoader.loadDirtyItems(resolver, serverVersion, folderKey, items, pendingFolders)) {
                    result = Commands.ofChanges((ChangeElement[]) items.toArray(new ChangeElement[0]));
                }
                break;
            default:
                // nothing to be done for the unknown mode
                // leave 'result' as null
        }
        return result;
    }

}

/*
 * Sends a delete command to the server for each of the given server item ids through a FolderSync
 * run. collectResult builds one DeleteElement per id in array order, and applyChanges walks the
 * delete replies without changing any local data. applyChanges then nulls itemIds, so a later
 * collectResult returns null.
 */
package com.dorrezo.hermes.engine;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.Commands;
import com.dorrezo.hermes.engine.sync.command.DeleteElement;
import com.dorrezo.hermes.engine.sync.command.StatusElement;
import com.dorrezo.hermes.engine.response.FolderSyncResponse;

public final class ItemIdSyncTask extends SyncOperation {

    private static final String TAG = ItemIdSyncTask.class.getSimpleName();

    private final Context context;

    private final int folderKind;

    private final String folderId;

    /**
     * Server item ids to delete; set to null by applyChanges.
     */
    private String[] itemIds;

    public ItemIdSyncTask(Context context, int folderKind, String folderId, String[] itemIds) {

        this.context = context;

        this.folderKind = folderKind;

        this.folderId = folderId;

        this.itemIds = itemIds;

    }

    /**
     * Unlike ContactSyncTask, this starts the sync even when folderId or itemIds is null.
     */
    public final int execute() {

        final FolderSync folderSync = new FolderSync(context, folderKind, folderId, this);

        return folderSync.sync();

    }

    @Override
    public void applyChanges(FolderSyncResponse response, CollectionId collectionId) {

        final DeleteElement[] deleteChanges = response.getDeletes(collectionId);

        if (deleteChanges != null) {

            for (final DeleteElement delete : deleteChanges) {

                // A reply with no status is given a default by getStatusOrDefault; the SUCCESS
                // branch is empty, so no reply changes local state.
                final StatusElement status = delete.getStatusOrDefault();

                if (status == StatusElement.SUCCESS) {

                    // no action is taken for deleted items

                }

            }

        }

        itemIds = null;

    }

    /**
     * Always reports that this operation may be cancelled.
     */
    @Override
    public final boolean isCancelable() {

        return true;

    }

    @Override
    public Commands collectResult(ProtocolVersion protocolVersion) {

        Commands tmpChanges = null;

        // Null or empty itemIds yields null, meaning no commands to send.
        if (itemIds != null && itemIds.length > 0) {

            final DeleteElement[] results = new DeleteElement[itemIds.length];

            int i = 0;

            for (final String itemId : itemIds) {

                results[i++] = DeleteElement.create(itemId);

            }

            tmpChanges = Commands.ofDeletes(results);

        }

        return tmpChanges;

    }

}

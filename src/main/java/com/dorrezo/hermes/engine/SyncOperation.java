package com.dorrezo.hermes.engine;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.response.FolderSyncResponse;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.Commands;

/**
 * Base class of the sync operations executed on a folder.
 */

public abstract class SyncOperation {

    /**
     * Returns the sub-command required to complete this operation.
     */

    public abstract Commands collectResult(ProtocolVersion serverVersion);

    /**
     * Applies an execution result to the store.
     *
     * @param result represents the execution result.
     */

    public abstract void applyChanges(FolderSyncResponse result, CollectionId collectionId);

    /**
     * Returns whether this operation uses a cancelable request. By default,
     * this method returns false.
     *
     * @return true if this operation uses a cancelable request; false otherwise.
     */

    public boolean isCancelable() {
        // Subclasses that do not override this report false, so their request is not to be treated
        // as abortable.
        return false;
    }
}

/*
 * FolderSync command: WbxmlRequest encodes the folder sync data as the WBXML entity and sets its
 * content type, then buildUri composes the command URI after the superclass constructor has
 * finished.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.model.foldersync.FolderSyncData;

public final class FolderSyncRequest extends WbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.FOLDER_SYNC;

    public FolderSyncRequest(ActiveSyncConnection connection, FolderSyncData folderSyncData) throws ProtocolException {
        super(connection, folderSyncData);
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

}

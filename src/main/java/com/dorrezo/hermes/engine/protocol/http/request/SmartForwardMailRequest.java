/*
 * SmartForward command that posts the new message file unchanged as message/rfc822. The ids of the
 * forwarded item and the save-in-sent flag are exposed through getter overrides.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

import java.io.File;

public class SmartForwardMailRequest extends MailFileRequest {

    public static final CommandType COMMAND_TYPE = CommandType.SMART_FORWARD;

    private final String serverId, collectionId, itemId, sourceFolderId;
    private final Boolean saveInSent;

    public SmartForwardMailRequest(ActiveSyncConnection connection, File file, String serverId, String collectionId, String itemId, String sourceFolderId,
            boolean saveInSent) {
        super(connection, file);
        this.serverId = serverId;
        this.collectionId = collectionId;
        this.itemId = itemId;
        this.sourceFolderId = sourceFolderId;
        // Every field is assigned before buildUri, so the overrides return these values when it
        // runs. saveInSent comes from a primitive, so it is never null.
        this.saveInSent = saveInSent;
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

    @Override
    protected String getServerId() {
        return serverId;
    }

    @Override
    protected String getCollectionId() {
        return collectionId;
    }

    @Override
    protected String getItemId() {
        return itemId;
    }

    @Override
    protected String getSourceFolderId() {
        return sourceFolderId;
    }

    @Override
    protected Boolean getSaveInSent() {
        return saveInSent;
    }

}

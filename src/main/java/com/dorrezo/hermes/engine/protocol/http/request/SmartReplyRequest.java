package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

import java.io.File;

/**
 * SmartReply before protocol 14.0: the reply is sent as a raw RFC 822 body, and the original
 * message is named by URI parameters.
 */
public class SmartReplyRequest extends MailFileRequest {

    public static final CommandType COMMAND_TYPE = CommandType.SMART_REPLY;

    private final String collectionId, itemId, longId, occurrence;

    private final Boolean saveInSent;

    public SmartReplyRequest(ActiveSyncConnection connection, File mail, String collectionId, String serverId, String source,
            String targetCollectionId, boolean saveInSent) {
        super(connection, mail);
        this.collectionId = collectionId;
        this.itemId = serverId;
        this.longId = source;
        this.occurrence = targetCollectionId;
        this.saveInSent = saveInSent;
        // Runs after every field is assigned, so the getters below give the real values.
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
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
    protected String getServerId() {
        return longId;
    }

    @Override
    protected String getSourceFolderId() {
        return occurrence;
    }

    @Override
    protected Boolean getSaveInSent() {
        return saveInSent;
    }
}

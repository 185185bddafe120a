/*
 * GetAttachment command sent with no body; the attachment id is exposed through the
 * getAttachmentName override.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

public final class GetAttachmentRequest extends EmptyBodyRequest {

    public static final CommandType COMMAND_TYPE = CommandType.GET_ATTACHMENT;

    private final String attachmentId;

    public GetAttachmentRequest(ActiveSyncConnection connection, String attachmentId) {
        super(connection);
        // Assigned before buildUri is called, so getAttachmentName already returns it at that
        // point.
        this.attachmentId = attachmentId;
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

    @Override
    protected String getAttachmentName() {
        return attachmentId;
    }

}

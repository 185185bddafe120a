/*
 * SendMail command that posts the message file unchanged as message/rfc822; the save-in-sent
 * choice is exposed through the getSaveInSent override.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

import java.io.File;

public class SendMailRequest extends MailFileRequest {

    public static final CommandType COMMAND_TYPE = CommandType.SEND_MAIL;

    private final Boolean saveInSent;

    public SendMailRequest(ActiveSyncConnection connection, File file, boolean saveInSent) {
        super(connection, file);
        // Boxed from a primitive, so getSaveInSent never returns null. It is set before buildUri
        // runs.
        this.saveInSent = saveInSent;
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

    @Override
    protected Boolean getSaveInSent() {
        return saveInSent;
    }
}

/*
 * ValidateCert command: WbxmlRequest encodes the settings query as the WBXML entity, and buildUri
 * composes the command URI once the superclass constructor has finished.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingsQuery;

public final class ValidateCertRequest extends WbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.VALIDATE_CERT;

    public ValidateCertRequest(ActiveSyncConnection connection, SettingsQuery validateCertData) throws ProtocolException {
        super(connection, validateCertData);
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

}

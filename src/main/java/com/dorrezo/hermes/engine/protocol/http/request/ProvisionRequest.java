/*
 * Provision command: WbxmlRequest encodes the provision data as the WBXML entity, and buildUri
 * composes the command URI once the superclass constructor has run.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.eas.model.provision.Provision;

public final class ProvisionRequest extends WbxmlRequest {

    public static final CommandType COMMAND_TYPE = CommandType.PROVISION;

    public ProvisionRequest(ActiveSyncConnection connection, Provision provisionData) throws ProtocolException {
        super(connection, provisionData);
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }

}

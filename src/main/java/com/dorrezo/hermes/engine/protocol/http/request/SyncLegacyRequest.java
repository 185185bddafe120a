/*
 * Sync command, not final: WbxmlRequest encodes the Sync element as the WBXML entity, and buildUri
 * then composes the command URI.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.sync.command.Sync;

public class SyncLegacyRequest extends WbxmlRequest {
    public static final CommandType COMMAND_TYPE = CommandType.SYNC;

    public SyncLegacyRequest(ActiveSyncConnection connection,Sync sync) throws ProtocolException {
        super(connection,sync);
        buildUri();
    }

    @Override
    public CommandType getCommandType() {
        return COMMAND_TYPE;
    }
}

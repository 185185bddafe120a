package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.sync.command.Sync;

/**
 * Final Sync command: WbxmlRequest encodes the Sync element as the WBXML entity, and buildUri
 * composes the command URI after the superclass constructor.
 */
public final class SyncRequest extends WbxmlRequest {
	public static final CommandType COMMAND_TYPE = CommandType.SYNC;

	public SyncRequest(ActiveSyncConnection connection, Sync sync) throws ProtocolException {
	    super(connection, sync);
	    buildUri();
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}
}

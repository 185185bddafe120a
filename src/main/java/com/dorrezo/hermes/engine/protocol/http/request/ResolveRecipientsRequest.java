/*
 * ResolveRecipients command: WbxmlRequest encodes the resolve data as the WBXML entity and sets
 * the WBXML content type, and buildUri then composes the command URI.
 */
package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.ResolveRecipients;

public final class ResolveRecipientsRequest extends WbxmlRequest {
	public static final CommandType COMMAND_TYPE = CommandType.RESOLVE_RECIPIENTS;

	public ResolveRecipientsRequest(ActiveSyncConnection connection, ResolveRecipients resolveRecipientsData) throws ProtocolException {
		super(connection, resolveRecipientsData);
		buildUri();
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}
}

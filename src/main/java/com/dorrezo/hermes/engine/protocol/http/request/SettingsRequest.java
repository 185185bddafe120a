package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;
import com.dorrezo.hermes.engine.eas.model.settings.Settings;

/**
 * Settings command whose WBXML body is built from the Settings data. The URI is built after
 * encoding.
 */
public final class SettingsRequest extends WbxmlRequest {

	public static final CommandType COMMAND_TYPE = CommandType.SETTINGS;

	public SettingsRequest(ActiveSyncConnection connection, Settings getAttachFiles) throws ProtocolException {
		super(connection, getAttachFiles);
		buildUri();
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}

}

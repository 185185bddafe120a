/*
 * Reads server capabilities from the headers of an Options reply. Each getter uses the last
 * matching header and returns null when it is absent.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.ActiveSyncConnection;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * A response to an Options request.
 */
public class OptionsResponse extends TextBodyResponse {
	public static final CommandType COMMAND_TYPE = CommandType.OPTIONS;

	private static final Log LOG15 = LogFactory.getLog(OptionsResponse.class);

	public OptionsResponse(HttpResponse response) {
		super(response);
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}

	public String getServerVersion() {
		Header header = getLastHeader("MS-Server-ActiveSync");

		return (header != null) ? header.getValue() : null;
	}

	public String getActiveSyncVersion() {
		String result = null;

		Header header = getLastHeader("MS-ASProtocolVersions");
		if (header != null) {
			String versions = header.getValue();
			// The first entry of supportedVersions found anywhere in the header text wins, so list
			// order sets the preference; with header text "12.0,14.1" and a list that starts with
			// a version printing as 14.1, the result is "14.1". No match leaves null.
			for (ProtocolVersion version : ActiveSyncConnection.supportedVersions) {
				if (versions.lastIndexOf(version.toString()) != -1) {
					result = version.toString();
					break;
				}
			}
		}

		return result;
	}

	public String getProtocolCommands() {
		Header header = getLastHeader("MS-ASProtocolCommands");

		return (header != null) ? header.getValue() : null;
	}
}

/*
 * Parses the root element of an AUTODISCOVER reply into an Autodiscover object when constructed
 * and hands out its user settings; a parse failure still yields a built object, only with no
 * settings.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.EngineException;
import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.element.autodiscover.Autodiscover;
import com.dorrezo.hermes.engine.protocol.element.autodiscover.UserSetting;

import org.apache.http.HttpResponse;

public class AutodiscoverResponse extends XmlBodyResponse {
	public static final CommandType TYPE = CommandType.AUTODISCOVER;
	private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(AutodiscoverResponse.class);

	private Autodiscover settings;

	public AutodiscoverResponse(final HttpResponse httpResponse) throws EngineException {
		super(httpResponse);
		try {
			// Parsing happens once, in the constructor, so every later getUserSettings call reads
			// the same stored result.
			settings = Autodiscover.parse(getRoot());
		}
		catch (RecipientWatcher e) {
			// settings stay null when parsing fails
		}
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

	public UserSetting[] getUserSettings() {
		// Null comes back both when parsing failed and when the parsed object has no userSettings
		// array, so callers cannot tell these two cases apart.
		return settings != null ? settings.userSettings : null;
	}
}

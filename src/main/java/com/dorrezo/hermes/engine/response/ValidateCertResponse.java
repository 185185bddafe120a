/*
 * Parses the body element of a VALIDATE_CERT reply into a SettingsQuery at construction and
 * exposes it together with its status and certificates array.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingsStatus;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingItem;
import com.dorrezo.hermes.engine.protocol.model.settings.SettingsQuery;

import org.apache.http.HttpResponse;

public final class ValidateCertResponse extends WbxmlResponse {
	public static final CommandType TYPE = CommandType.VALIDATE_CERT;
	private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(ValidateCertResponse.class);

	private SettingsQuery certData;

	public ValidateCertResponse(final HttpResponse response) {
		super(response);
		try {
			// If parsing throws RecipientWatcher, certData stays null and all three getters return
			// null.
			certData = SettingsQuery.parse(getBodyElement());
		} catch (final RecipientWatcher e) {
			// data stays null when parsing fails
		}
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

	public SettingsQuery getCertData() {
		return certData;
	}

	public SettingsStatus getCertStatus() {
		return certData != null ? certData.status : null;
	}

	public SettingItem[] getCertificates() {
		// Null means either a failed parse or no certificates field in the parsed query.
		return certData != null ? certData.certificates : null;
	}

}

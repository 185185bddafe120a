package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.element.settings.AttachmentFiles;
import com.dorrezo.hermes.engine.protocol.elements.settings.DevicePassword;
import com.dorrezo.hermes.engine.protocol.element.settings.Home2Phone;
import com.dorrezo.hermes.engine.protocol.element.settings.OofSettings;

import org.apache.http.HttpResponse;

public class SettingsResponse extends WbxmlResponse {
	public static final CommandType TYPE = CommandType.SETTINGS;
	private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(SettingsResponse.class);

	public AttachmentFiles settings;

	/**
	 * A RecipientWatcher during parsing leaves settings null. The three getters below then return
	 * null rather than throwing.
	 */
	public SettingsResponse(final HttpResponse response) {
		super(response);
		try {
			settings = AttachmentFiles.parse(getBody2());
		} catch (final RecipientWatcher e) {
			// settings stay null when parsing fails
		}
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

	public AttachmentFiles getSettingsData() {
		return settings;
	}

	public OofSettings getOofSettings() {
		return settings != null ? settings.oofSettings : null;
	}

	/**
	 * Returns the parsed attachmentsUri field, or null when parsing failed.
	 */
	public Home2Phone getDeviceInformation() {
		return settings != null ? settings.attachmentsUri : null;
	}

	public DevicePassword getUserInformation() {
		return settings != null ? settings.devicePassword : null;
	}

}

/*
 * Parses the body element of a SETTINGS reply into a Settings object at construction and exposes
 * parts of it. A RecipientWatcher during parsing leaves settings null, and then every getter
 * returns null.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.eas.model.settings.Settings;
import com.dorrezo.hermes.engine.protocol.elements.settings.DevicePassword;
import com.dorrezo.hermes.engine.eas.model.settings.Oof;
import com.dorrezo.hermes.engine.eas.model.settings.SettingsStatus;

import org.apache.http.HttpResponse;

public class SettingsResponse extends WbxmlResponse {
	public static final CommandType TYPE = CommandType.SETTINGS;
	private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(SettingsResponse.class);

	/**
	 * Public, so it can be read or replaced from outside, and each getter reads its current value.
	 */
	public Settings settings;

	public SettingsResponse(final HttpResponse response) {
		super(response);
		try {
			settings = Settings.parse(getBodyElement());
		} catch (final RecipientWatcher e) {
			// settings stay null when parsing fails
		}
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

	public Settings getSettingsData() {
		return settings;
	}

	public SettingsStatus getOofSettings() {
		// Returns the oofSettings field, typed SettingsStatus.
		return settings != null ? settings.oofSettings : null;
	}

	public Oof getDeviceInformation() {
		// Returns the attachmentsUri field, typed Oof.
		return settings != null ? settings.attachmentsUri : null;
	}

	public DevicePassword getUserInformation() {
		// Returns the devicePassword field.
		return settings != null ? settings.devicePassword : null;
	}

}

package com.dorrezo.hermes.engine.eas.model.settings;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The Status of a whole Settings response or of its Oof part. Known codes map to shared instances; an unknown code is logged and kept in a new instance.
 */
public final class SettingsStatus extends CodedStatus {

	public static final SettingsStatus SUCCESS = new SettingsStatus(1, "Success.");
	public static final SettingsStatus PROTOCOL_ERROR = new SettingsStatus(2, "Protocol error.");
	public static final SettingsStatus ACCESS_DENIED = new SettingsStatus(3, "Access denied.");
	public static final SettingsStatus SERVER_UNAVAILABLE = new SettingsStatus(4, "Server unavailable.");
	public static final SettingsStatus INVALID_ARGUMENTS = new SettingsStatus(5, "Invalid arguments.");
	public static final SettingsStatus CONFLICTING_ARGUMENTS = new SettingsStatus(6, "Conflicting arguments.");
	public static final SettingsStatus DENIED_BY_POLICY = new SettingsStatus(7, "Denied by policy.");

	private static final SettingsStatus[] KNOWN = { SUCCESS, PROTOCOL_ERROR, ACCESS_DENIED, SERVER_UNAVAILABLE,
			INVALID_ARGUMENTS, CONFLICTING_ARGUMENTS, DENIED_BY_POLICY };

	private SettingsStatus(int code, String description) {
		super(code, description);
	}

	public static SettingsStatus fromCode(int code) {
		for (SettingsStatus known : KNOWN) {
			if (known.getCode() == code) {
				return known;
			}
		}
		System.err.println("Unknown Status: " + code);
		return new SettingsStatus(code, "Global error status.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static SettingsStatus parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.SETTINGS;
	}

	@Override
	public String getName() {
		return "Status";
	}
}

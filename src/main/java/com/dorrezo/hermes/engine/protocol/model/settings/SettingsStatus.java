package com.dorrezo.hermes.engine.protocol.model.settings;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * A ValidateCert Status, of the whole reply or of one certificate: 1 success (OK); 2 protocol
 * error, 3 invalid signature, 4 untrusted source, 5 chain not built, 7 expired, ... kept as sent.
 */
public final class SettingsStatus extends CodedStatus {

	public static final SettingsStatus OK = new SettingsStatus(1, "Success.");

	private SettingsStatus(int code, String description) {
		super(code, description);
	}

	public static SettingsStatus fromCode(int code) {
		return code == 1 ? OK : new SettingsStatus(code, "Validation failed.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static SettingsStatus parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.VALIDATE_CERT;
	}

	@Override
	public String getName() {
		return "Status";
	}

	@Override
	public String toString() {
		return Integer.toString(getCode());
	}
}

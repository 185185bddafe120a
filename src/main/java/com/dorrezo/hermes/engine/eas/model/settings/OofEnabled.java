package com.dorrezo.hermes.engine.eas.model.settings;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The Enabled flag of an OofMessage: 1 the reply is sent to that audience, 0 it is not. */
public final class OofEnabled extends CodedStatus {

	public static final OofEnabled DISABLED = new OofEnabled(0, "Disabled");
	public static final OofEnabled ENABLED = new OofEnabled(1, "Enabled");

	private OofEnabled(int code, String description) {
		super(code, description);
	}

	/** Any value other than 0 counts as enabled; non-numeric text gives null. */
	public static OofEnabled parse(org.kxml2.kdom.Element node) {
		String text = textOf(node).trim();
		try {
			return Integer.parseInt(text) == 0 ? DISABLED : ENABLED;
		} catch (NumberFormatException e) {
			System.err.println("Invalid Enabled: " + text);
			return null;
		}
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.SETTINGS;
	}

	@Override
	public String getName() {
		return "Enabled";
	}
}

package com.dorrezo.hermes.engine.protocol.model.settings;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** CheckCRL: 1 asks the server to check revocation lists too. */
public final class SettingsMode extends IntElement {

	public SettingsMode(int checkCrl) {
		super(checkCrl);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.VALIDATE_CERT;
	}

	@Override
	public String getName() {
		return "CheckCRL";
	}
}

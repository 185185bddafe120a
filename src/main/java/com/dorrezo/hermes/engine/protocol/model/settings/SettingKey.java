package com.dorrezo.hermes.engine.protocol.model.settings;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** One Certificate (base64) to validate or in the chain. */
public final class SettingKey extends StringElement {

	public SettingKey(String certificate) {
		super(certificate);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.VALIDATE_CERT;
	}

	@Override
	public String getName() {
		return "Certificate";
	}
}

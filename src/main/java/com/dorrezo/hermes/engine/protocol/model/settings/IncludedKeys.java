package com.dorrezo.hermes.engine.protocol.model.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The certificates to validate. */
public final class IncludedKeys extends CompositeElement {

	public final SettingKey[] certificates;

	public IncludedKeys(SettingKey[] certificates) {
		this.certificates = certificates;
		addChild(certificates);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.VALIDATE_CERT;
	}

	@Override
	public String getName() {
		return "Certificates";
	}
}

package com.dorrezo.hermes.engine.protocol.model.settings;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The intermediate certificates of the chain. */
public final class ExcludedKeys extends CompositeElement {

	public final SettingKey[] certificates;

	public ExcludedKeys(SettingKey[] certificates) {
		this.certificates = certificates;
		addChild(certificates);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.VALIDATE_CERT;
	}

	@Override
	public String getName() {
		return "CertificateChain";
	}
}

package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The most certificates to return per recipient. */
public final class MaxRecipients extends IntElement {

	public MaxRecipients(int value) {
		super(value);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "MaxCertificates";
	}
}

package com.dorrezo.hermes.engine.eas.model.provision;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The PolicyKey the server hands out; later requests carry it in the X-MS-PolicyKey header. */
public final class PolicyKey extends StringElement {

	private PolicyKey(String value) {
		super(value);
	}

	/** Null for a null key. */
	public static PolicyKey of(String value) {
		return value != null ? new PolicyKey(value) : null;
	}

	public static PolicyKey parse(org.kxml2.kdom.Element node) {
		return new PolicyKey(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PROVISION;
	}

	@Override
	public String getName() {
		return "PolicyKey";
	}
}

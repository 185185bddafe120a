package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The RadioTelephoneNumber element (CONTACTS). */
public final class RadioPhone extends StringElement {

	private RadioPhone(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static RadioPhone of(String value) {
		return value != null ? new RadioPhone(value) : null;
	}

	public static RadioPhone fromRecord(org.kxml2.kdom.Element node) {
		return new RadioPhone(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "RadioTelephoneNumber";
	}
}

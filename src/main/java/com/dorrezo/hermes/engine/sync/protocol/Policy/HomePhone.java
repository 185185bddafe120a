package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The HomeTelephoneNumber element (CONTACTS). */
public final class HomePhone extends StringElement {

	private HomePhone(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static HomePhone of(String value) {
		return value != null ? new HomePhone(value) : null;
	}

	public static HomePhone fromRecord(org.kxml2.kdom.Element node) {
		return new HomePhone(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "HomeTelephoneNumber";
	}
}

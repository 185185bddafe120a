package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Business2TelephoneNumber element (CONTACTS). */
public final class Business2Phone extends StringElement {

	private Business2Phone(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Business2Phone of(String value) {
		return value != null ? new Business2Phone(value) : null;
	}

	public static Business2Phone fromRecord(org.kxml2.kdom.Element node) {
		return new Business2Phone(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Business2TelephoneNumber";
	}
}

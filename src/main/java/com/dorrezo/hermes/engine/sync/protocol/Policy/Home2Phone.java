package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Home2TelephoneNumber element (CONTACTS). */
public final class Home2Phone extends StringElement {

	private Home2Phone(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Home2Phone of(String value) {
		return value != null ? new Home2Phone(value) : null;
	}

	public static Home2Phone fromRecord(org.kxml2.kdom.Element node) {
		return new Home2Phone(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Home2TelephoneNumber";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Birthday element (CONTACTS). */
public final class Birthday extends StringElement {

	private Birthday(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Birthday of(String value) {
		return value != null ? new Birthday(value) : null;
	}

	public static Birthday fromRecord(org.kxml2.kdom.Element node) {
		return new Birthday(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Birthday";
	}
}

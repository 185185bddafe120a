package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The LastName element (CONTACTS). */
public final class LastName extends StringElement {

	private LastName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static LastName of(String value) {
		return value != null ? new LastName(value) : null;
	}

	public static LastName fromRecord(org.kxml2.kdom.Element node) {
		return new LastName(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "LastName";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The FirstName element (CONTACTS). */
public final class FirstName extends StringElement {

	private FirstName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static FirstName of(String value) {
		return value != null ? new FirstName(value) : null;
	}

	public static FirstName fromRecord(org.kxml2.kdom.Element node) {
		return new FirstName(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "FirstName";
	}
}

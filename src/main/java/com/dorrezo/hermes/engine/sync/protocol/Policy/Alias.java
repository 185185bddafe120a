package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Alias element (CONTACTS). */
public final class Alias extends StringElement {

	private Alias(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Alias of(String value) {
		return value != null ? new Alias(value) : null;
	}

	public static Alias fromRecord(org.kxml2.kdom.Element node) {
		return new Alias(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Alias";
	}
}

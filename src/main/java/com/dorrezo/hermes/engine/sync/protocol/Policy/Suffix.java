package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Suffix element (CONTACTS). */
public final class Suffix extends StringElement {

	private Suffix(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Suffix of(String value) {
		return value != null ? new Suffix(value) : null;
	}

	public static Suffix fromRecord(org.kxml2.kdom.Element node) {
		return new Suffix(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Suffix";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The MiddleName element (CONTACTS). */
public final class MiddleName extends StringElement {

	private MiddleName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static MiddleName of(String value) {
		return value != null ? new MiddleName(value) : null;
	}

	public static MiddleName fromRecord(org.kxml2.kdom.Element node) {
		return new MiddleName(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "MiddleName";
	}
}

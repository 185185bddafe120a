package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Anniversary element (CONTACTS). */
public final class Anniversary extends StringElement {

	private Anniversary(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Anniversary of(String value) {
		return value != null ? new Anniversary(value) : null;
	}

	public static Anniversary fromRecord(org.kxml2.kdom.Element node) {
		return new Anniversary(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Anniversary";
	}
}

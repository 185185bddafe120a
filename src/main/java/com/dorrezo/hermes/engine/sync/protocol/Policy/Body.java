package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Body element (CONTACTS). */
public final class Body extends StringElement {

	private Body(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Body of(String value) {
		return value != null ? new Body(value) : null;
	}

	public static Body fromRecord(org.kxml2.kdom.Element node) {
		return new Body(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Body";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Child element (CONTACTS). */
public final class Child extends StringElement {

	private Child(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Child of(String value) {
		return value != null ? new Child(value) : null;
	}

	public static Child fromRecord(org.kxml2.kdom.Element node) {
		return new Child(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Child";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The CustomerId element (CONTACTS2). */
public final class CustomerId extends StringElement {

	private CustomerId(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static CustomerId of(String value) {
		return value != null ? new CustomerId(value) : null;
	}

	public static CustomerId fromRecord(org.kxml2.kdom.Element node) {
		return new CustomerId(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "CustomerId";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The CarTelephoneNumber element (CONTACTS). */
public final class CarPhone extends StringElement {

	private CarPhone(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static CarPhone of(String value) {
		return value != null ? new CarPhone(value) : null;
	}

	public static CarPhone fromRecord(org.kxml2.kdom.Element node) {
		return new CarPhone(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "CarTelephoneNumber";
	}
}

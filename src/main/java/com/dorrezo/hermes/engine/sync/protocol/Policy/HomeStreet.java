package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The HomeAddressStreet element (CONTACTS). */
public final class HomeStreet extends StringElement {

	private HomeStreet(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static HomeStreet of(String value) {
		return value != null ? new HomeStreet(value) : null;
	}

	public static HomeStreet fromRecord(org.kxml2.kdom.Element node) {
		return new HomeStreet(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "HomeAddressStreet";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The HomeAddressCountry element (CONTACTS). */
public final class HomeCountry extends StringElement {

	private HomeCountry(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static HomeCountry of(String value) {
		return value != null ? new HomeCountry(value) : null;
	}

	public static HomeCountry fromRecord(org.kxml2.kdom.Element node) {
		return new HomeCountry(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "HomeAddressCountry";
	}
}

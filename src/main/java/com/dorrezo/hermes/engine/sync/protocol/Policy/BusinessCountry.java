package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BusinessAddressCountry element (CONTACTS). */
public final class BusinessCountry extends StringElement {

	private BusinessCountry(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BusinessCountry of(String value) {
		return value != null ? new BusinessCountry(value) : null;
	}

	public static BusinessCountry fromRecord(org.kxml2.kdom.Element node) {
		return new BusinessCountry(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "BusinessAddressCountry";
	}
}

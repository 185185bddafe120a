package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BusinessAddressPostalCode element (CONTACTS). */
public final class BusinessPostalCode extends StringElement {

	private BusinessPostalCode(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BusinessPostalCode of(String value) {
		return value != null ? new BusinessPostalCode(value) : null;
	}

	public static BusinessPostalCode fromRecord(org.kxml2.kdom.Element node) {
		return new BusinessPostalCode(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "BusinessAddressPostalCode";
	}
}

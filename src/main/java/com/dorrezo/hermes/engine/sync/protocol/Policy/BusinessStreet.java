package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BusinessAddressStreet element (CONTACTS). */
public final class BusinessStreet extends StringElement {

	private BusinessStreet(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BusinessStreet of(String value) {
		return value != null ? new BusinessStreet(value) : null;
	}

	public static BusinessStreet fromRecord(org.kxml2.kdom.Element node) {
		return new BusinessStreet(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "BusinessAddressStreet";
	}
}

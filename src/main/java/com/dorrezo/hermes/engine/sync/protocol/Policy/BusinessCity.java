package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BusinessAddressCity element (CONTACTS). */
public final class BusinessCity extends StringElement {

	private BusinessCity(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BusinessCity of(String value) {
		return value != null ? new BusinessCity(value) : null;
	}

	public static BusinessCity fromRecord(org.kxml2.kdom.Element node) {
		return new BusinessCity(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "BusinessAddressCity";
	}
}

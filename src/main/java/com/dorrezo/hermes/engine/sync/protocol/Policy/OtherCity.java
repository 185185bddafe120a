package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The OtherAddressCity element (CONTACTS). */
public final class OtherCity extends StringElement {

	private OtherCity(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OtherCity of(String value) {
		return value != null ? new OtherCity(value) : null;
	}

	public static OtherCity fromRecord(org.kxml2.kdom.Element node) {
		return new OtherCity(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "OtherAddressCity";
	}
}

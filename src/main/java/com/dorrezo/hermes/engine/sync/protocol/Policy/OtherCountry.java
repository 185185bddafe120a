package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The OtherAddressCountry element (CONTACTS). */
public final class OtherCountry extends StringElement {

	private OtherCountry(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OtherCountry of(String value) {
		return value != null ? new OtherCountry(value) : null;
	}

	public static OtherCountry fromRecord(org.kxml2.kdom.Element node) {
		return new OtherCountry(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "OtherAddressCountry";
	}
}

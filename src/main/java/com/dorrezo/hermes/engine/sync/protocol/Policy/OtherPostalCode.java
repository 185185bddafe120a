package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The OtherAddressPostalCode element (CONTACTS). */
public final class OtherPostalCode extends StringElement {

	private OtherPostalCode(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OtherPostalCode of(String value) {
		return value != null ? new OtherPostalCode(value) : null;
	}

	public static OtherPostalCode fromRecord(org.kxml2.kdom.Element node) {
		return new OtherPostalCode(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "OtherAddressPostalCode";
	}
}

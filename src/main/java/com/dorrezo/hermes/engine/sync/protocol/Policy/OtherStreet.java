package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The OtherAddressStreet element (CONTACTS). */
public final class OtherStreet extends StringElement {

	private OtherStreet(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OtherStreet of(String value) {
		return value != null ? new OtherStreet(value) : null;
	}

	public static OtherStreet fromRecord(org.kxml2.kdom.Element node) {
		return new OtherStreet(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "OtherAddressStreet";
	}
}

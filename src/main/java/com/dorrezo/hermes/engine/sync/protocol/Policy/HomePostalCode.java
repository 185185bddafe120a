package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The HomeAddressPostalCode element (CONTACTS). */
public final class HomePostalCode extends StringElement {

	private HomePostalCode(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static HomePostalCode of(String value) {
		return value != null ? new HomePostalCode(value) : null;
	}

	public static HomePostalCode fromRecord(org.kxml2.kdom.Element node) {
		return new HomePostalCode(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "HomeAddressPostalCode";
	}
}

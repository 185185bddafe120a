package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The HomeAddressCity element (CONTACTS). */
public final class HomeCity extends StringElement {

	private HomeCity(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static HomeCity of(String value) {
		return value != null ? new HomeCity(value) : null;
	}

	public static HomeCity fromRecord(org.kxml2.kdom.Element node) {
		return new HomeCity(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "HomeAddressCity";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The HomeAddressState element (CONTACTS). */
public final class HomeState extends StringElement {

	private HomeState(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static HomeState of(String value) {
		return value != null ? new HomeState(value) : null;
	}

	public static HomeState fromRecord(org.kxml2.kdom.Element node) {
		return new HomeState(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "HomeAddressState";
	}
}

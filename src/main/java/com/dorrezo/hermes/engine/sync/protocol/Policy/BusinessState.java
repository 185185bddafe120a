package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BusinessAddressState element (CONTACTS). */
public final class BusinessState extends StringElement {

	private BusinessState(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BusinessState of(String value) {
		return value != null ? new BusinessState(value) : null;
	}

	public static BusinessState fromRecord(org.kxml2.kdom.Element node) {
		return new BusinessState(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "BusinessAddressState";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BusinessFaxNumber element (CONTACTS). */
public final class BusinessFax extends StringElement {

	private BusinessFax(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BusinessFax of(String value) {
		return value != null ? new BusinessFax(value) : null;
	}

	public static BusinessFax fromRecord(org.kxml2.kdom.Element node) {
		return new BusinessFax(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "BusinessFaxNumber";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The OfficeLocation element (CONTACTS). */
public final class OfficeLocation extends StringElement {

	private OfficeLocation(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OfficeLocation of(String value) {
		return value != null ? new OfficeLocation(value) : null;
	}

	public static OfficeLocation fromRecord(org.kxml2.kdom.Element node) {
		return new OfficeLocation(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "OfficeLocation";
	}
}

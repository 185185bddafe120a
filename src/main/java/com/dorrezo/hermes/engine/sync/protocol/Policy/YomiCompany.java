package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The YomiCompanyName element (CONTACTS). */
public final class YomiCompany extends StringElement {

	private YomiCompany(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static YomiCompany of(String value) {
		return value != null ? new YomiCompany(value) : null;
	}

	public static YomiCompany fromRecord(org.kxml2.kdom.Element node) {
		return new YomiCompany(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "YomiCompanyName";
	}
}

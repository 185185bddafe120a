package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The CompanyMainPhone element (CONTACTS2). */
public final class CompanyMainPhone extends StringElement {

	private CompanyMainPhone(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static CompanyMainPhone of(String value) {
		return value != null ? new CompanyMainPhone(value) : null;
	}

	public static CompanyMainPhone fromRecord(org.kxml2.kdom.Element node) {
		return new CompanyMainPhone(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "CompanyMainPhone";
	}
}

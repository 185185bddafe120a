package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The CompanyName element (CONTACTS). */
public final class CompanyName extends StringElement {

	private CompanyName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static CompanyName of(String value) {
		return value != null ? new CompanyName(value) : null;
	}

	public static CompanyName fromRecord(org.kxml2.kdom.Element node) {
		return new CompanyName(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "CompanyName";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Category element (CONTACTS). */
public final class ContactCategory extends StringElement {

	private ContactCategory(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ContactCategory of(String value) {
		return value != null ? new ContactCategory(value) : null;
	}

	/** Null for a null value. */
	public static ContactCategory create(String value) {
		return value != null ? new ContactCategory(value) : null;
	}

	public static ContactCategory fromRecord(org.kxml2.kdom.Element node) {
		return new ContactCategory(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Category";
	}
}

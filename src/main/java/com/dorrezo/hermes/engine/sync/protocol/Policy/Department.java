package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Department element (CONTACTS). */
public final class Department extends StringElement {

	private Department(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Department of(String value) {
		return value != null ? new Department(value) : null;
	}

	public static Department fromRecord(org.kxml2.kdom.Element node) {
		return new Department(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Department";
	}
}

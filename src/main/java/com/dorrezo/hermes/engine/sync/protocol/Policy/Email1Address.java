package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Email1Address element (CONTACTS). */
public final class Email1Address extends StringElement {

	private Email1Address(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Email1Address of(String value) {
		return value != null ? new Email1Address(value) : null;
	}

	public static Email1Address fromRecord(org.kxml2.kdom.Element node) {
		return new Email1Address(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Email1Address";
	}
}

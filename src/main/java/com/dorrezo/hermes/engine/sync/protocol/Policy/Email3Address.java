package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Email3Address element (CONTACTS). */
public final class Email3Address extends StringElement {

	private Email3Address(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Email3Address of(String value) {
		return value != null ? new Email3Address(value) : null;
	}

	public static Email3Address fromRecord(org.kxml2.kdom.Element node) {
		return new Email3Address(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Email3Address";
	}
}

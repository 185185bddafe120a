package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Email2Address element (CONTACTS). */
public final class Email2Address extends StringElement {

	private Email2Address(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Email2Address scanner(String value) {
		return value != null ? new Email2Address(value) : null;
	}

	public static Email2Address scanner(org.kxml2.kdom.Element node) {
		return new Email2Address(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Email2Address";
	}
}

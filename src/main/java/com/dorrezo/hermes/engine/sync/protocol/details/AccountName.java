package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The AccountName element (CONTACTS2). */
public final class AccountName extends StringElement {

	private AccountName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static AccountName of(String value) {
		return value != null ? new AccountName(value) : null;
	}

	public static AccountName fromRecord(org.kxml2.kdom.Element node) {
		return new AccountName(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "AccountName";
	}
}

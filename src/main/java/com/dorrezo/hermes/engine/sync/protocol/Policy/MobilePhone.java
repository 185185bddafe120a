package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The MobileTelephoneNumber element (CONTACTS). */
public final class MobilePhone extends StringElement {

	private MobilePhone(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static MobilePhone of(String value) {
		return value != null ? new MobilePhone(value) : null;
	}

	public static MobilePhone fromRecord(org.kxml2.kdom.Element node) {
		return new MobilePhone(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "MobileTelephoneNumber";
	}
}

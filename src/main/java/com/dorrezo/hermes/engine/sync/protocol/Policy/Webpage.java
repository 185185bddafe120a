package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Webpage element (CONTACTS). */
public final class Webpage extends StringElement {

	private Webpage(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Webpage of(String value) {
		return value != null ? new Webpage(value) : null;
	}

	public static Webpage fromRecord(org.kxml2.kdom.Element node) {
		return new Webpage(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Webpage";
	}
}

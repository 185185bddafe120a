package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The YomiLastName element (CONTACTS). */
public final class YomiLast extends StringElement {

	private YomiLast(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static YomiLast of(String value) {
		return value != null ? new YomiLast(value) : null;
	}

	public static YomiLast fromRecord(org.kxml2.kdom.Element node) {
		return new YomiLast(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "YomiLastName";
	}
}

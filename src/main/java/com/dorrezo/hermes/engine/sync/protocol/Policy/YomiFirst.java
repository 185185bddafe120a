package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The YomiFirstName element (CONTACTS). */
public final class YomiFirst extends StringElement {

	private YomiFirst(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static YomiFirst of(String value) {
		return value != null ? new YomiFirst(value) : null;
	}

	public static YomiFirst fromRecord(org.kxml2.kdom.Element node) {
		return new YomiFirst(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "YomiFirstName";
	}
}

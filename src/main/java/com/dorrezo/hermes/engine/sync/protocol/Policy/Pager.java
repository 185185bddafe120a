package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The PagerNumber element (CONTACTS). */
public final class Pager extends StringElement {

	private Pager(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Pager of(String value) {
		return value != null ? new Pager(value) : null;
	}

	public static Pager fromRecord(org.kxml2.kdom.Element node) {
		return new Pager(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "PagerNumber";
	}
}

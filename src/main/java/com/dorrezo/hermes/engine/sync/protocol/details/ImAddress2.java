package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The IMAddress2 element (CONTACTS2). */
public final class ImAddress2 extends StringElement {

	private ImAddress2(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ImAddress2 of(String value) {
		return value != null ? new ImAddress2(value) : null;
	}

	public static ImAddress2 fromRecord(org.kxml2.kdom.Element node) {
		return new ImAddress2(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "IMAddress2";
	}
}

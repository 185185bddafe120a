package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The IMAddress element (CONTACTS2). */
public final class ImAddress extends StringElement {

	private ImAddress(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ImAddress of(String value) {
		return value != null ? new ImAddress(value) : null;
	}

	public static ImAddress fromRecord(org.kxml2.kdom.Element node) {
		return new ImAddress(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "IMAddress";
	}
}

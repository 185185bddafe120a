package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The IMAddress3 element (CONTACTS2). */
public final class ImAddress3 extends StringElement {

	private ImAddress3(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ImAddress3 of(String value) {
		return value != null ? new ImAddress3(value) : null;
	}

	public static ImAddress3 fromRecord(org.kxml2.kdom.Element node) {
		return new ImAddress3(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "IMAddress3";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The MMS element (CONTACTS2). */
public final class Mms extends StringElement {

	private Mms(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Mms of(String value) {
		return value != null ? new Mms(value) : null;
	}

	public static Mms fromRecord(org.kxml2.kdom.Element node) {
		return new Mms(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "MMS";
	}
}

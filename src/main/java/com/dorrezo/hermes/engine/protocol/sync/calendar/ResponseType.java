package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ResponseType element (CAL). */
public final class ResponseType extends StringElement {

	private ResponseType(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ResponseType of(String value) {
		return value != null ? new ResponseType(value) : null;
	}

	public static ResponseType parse(org.kxml2.kdom.Element node) {
		return new ResponseType(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "ResponseType";
	}
}

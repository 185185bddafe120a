package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ResponseRequested element (CAL). */
public final class ResponseRequested extends StringElement {

	private ResponseRequested(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ResponseRequested of(String value) {
		return value != null ? new ResponseRequested(value) : null;
	}

	public static ResponseRequested parse(org.kxml2.kdom.Element node) {
		return new ResponseRequested(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "ResponseRequested";
	}
}

package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The EndTime element (CAL). */
public final class EndTime extends StringElement {

	private EndTime(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static EndTime of(String value) {
		return value != null ? new EndTime(value) : null;
	}

	public static EndTime parse(org.kxml2.kdom.Element node) {
		return new EndTime(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "EndTime";
	}
}

package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The StartTime element (CAL). */
public final class StartTime extends StringElement {

	private StartTime(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static StartTime of(String value) {
		return value != null ? new StartTime(value) : null;
	}

	public static StartTime parse(org.kxml2.kdom.Element node) {
		return new StartTime(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "StartTime";
	}
}

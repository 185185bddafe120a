package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The TimeZone element (CAL). */
public final class TimeZone2 extends StringElement {

	private TimeZone2(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static TimeZone2 of(String value) {
		return value != null ? new TimeZone2(value) : null;
	}

	public static TimeZone2 parse(org.kxml2.kdom.Element node) {
		return new TimeZone2(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "TimeZone";
	}
}

package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The AllDayEvent element (CAL). */
public final class AllDayEvent extends StringElement {

	private AllDayEvent(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static AllDayEvent of(String value) {
		return value != null ? new AllDayEvent(value) : null;
	}

	public static AllDayEvent parse(org.kxml2.kdom.Element node) {
		return new AllDayEvent(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "AllDayEvent";
	}
}

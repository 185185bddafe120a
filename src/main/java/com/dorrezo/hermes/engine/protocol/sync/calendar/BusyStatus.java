package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BusyStatus element (CAL). */
public final class BusyStatus extends StringElement {

	private BusyStatus(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BusyStatus of(String value) {
		return value != null ? new BusyStatus(value) : null;
	}

	public static BusyStatus parse(org.kxml2.kdom.Element node) {
		return new BusyStatus(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "BusyStatus";
	}
}

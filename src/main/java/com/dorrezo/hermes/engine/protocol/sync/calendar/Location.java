package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Location element (CAL). */
public final class Location extends StringElement {

	private Location(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Location of(String value) {
		return value != null ? new Location(value) : null;
	}

	public static Location parse(org.kxml2.kdom.Element node) {
		return new Location(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Location";
	}
}

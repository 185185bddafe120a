package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Organizer_Name element (CAL). */
public final class OrganizerName extends StringElement {

	private OrganizerName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OrganizerName of(String value) {
		return value != null ? new OrganizerName(value) : null;
	}

	public static OrganizerName parse(org.kxml2.kdom.Element node) {
		return new OrganizerName(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Organizer_Name";
	}
}

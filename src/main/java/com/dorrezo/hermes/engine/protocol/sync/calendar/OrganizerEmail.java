package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Organizer_Email element (CAL). */
public final class OrganizerEmail extends StringElement {

	private OrganizerEmail(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OrganizerEmail of(String value) {
		return value != null ? new OrganizerEmail(value) : null;
	}

	public static OrganizerEmail parse(org.kxml2.kdom.Element node) {
		return new OrganizerEmail(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Organizer_Email";
	}
}

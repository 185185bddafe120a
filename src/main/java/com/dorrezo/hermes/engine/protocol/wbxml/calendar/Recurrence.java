package com.dorrezo.hermes.engine.protocol.wbxml.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** A Recurrence of an email MeetingRequest (Email page): the calendar Recurrence in the EMAIL namespace. */
public final class Recurrence extends com.dorrezo.hermes.engine.protocol.sync.calendar.Recurrence {

	private Recurrence() {
		super(Namespace.EMAIL);
	}

	public static Recurrence parse(org.kxml2.kdom.Element node) {
		return (Recurrence) parse(node, new Recurrence());
	}
}

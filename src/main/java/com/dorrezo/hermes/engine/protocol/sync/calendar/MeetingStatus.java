package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The MeetingStatus element (CAL). */
public final class MeetingStatus extends StringElement {

	private MeetingStatus(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static MeetingStatus of(String value) {
		return value != null ? new MeetingStatus(value) : null;
	}

	public static MeetingStatus parse(org.kxml2.kdom.Element node) {
		return new MeetingStatus(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "MeetingStatus";
	}
}

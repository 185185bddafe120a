package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The AppointmentReplyTime element (CAL). */
public final class AppointmentReplyTime extends StringElement {

	private AppointmentReplyTime(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static AppointmentReplyTime of(String value) {
		return value != null ? new AppointmentReplyTime(value) : null;
	}

	public static AppointmentReplyTime parse(org.kxml2.kdom.Element node) {
		return new AppointmentReplyTime(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "AppointmentReplyTime";
	}
}

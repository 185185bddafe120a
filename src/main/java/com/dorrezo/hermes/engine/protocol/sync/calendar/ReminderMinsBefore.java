package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Reminder_MinsBefore element (CAL). */
public final class ReminderMinsBefore extends StringElement {

	private ReminderMinsBefore(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ReminderMinsBefore of(String value) {
		return value != null ? new ReminderMinsBefore(value) : null;
	}

	public static ReminderMinsBefore parse(org.kxml2.kdom.Element node) {
		return new ReminderMinsBefore(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Reminder_MinsBefore";
	}
}

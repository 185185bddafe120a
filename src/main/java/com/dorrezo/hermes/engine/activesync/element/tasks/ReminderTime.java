package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ReminderTime element (TASKS). */
public final class ReminderTime extends StringElement {

	private ReminderTime(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ReminderTime of(String value) {
		return value != null ? new ReminderTime(value) : null;
	}

	public static ReminderTime parse(org.kxml2.kdom.Element node) {
		return new ReminderTime(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "ReminderTime";
	}
}

package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ReminderSet element (TASKS). */
public final class ReminderSet extends StringElement {

	private ReminderSet(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ReminderSet of(String value) {
		return value != null ? new ReminderSet(value) : null;
	}

	public static ReminderSet parse(org.kxml2.kdom.Element node) {
		return new ReminderSet(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "ReminderSet";
	}
}

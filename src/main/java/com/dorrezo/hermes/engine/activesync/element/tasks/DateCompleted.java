package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The DateCompleted element (TASKS). */
public final class DateCompleted extends StringElement {

	private DateCompleted(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static DateCompleted of(String value) {
		return value != null ? new DateCompleted(value) : null;
	}

	public static DateCompleted parse(org.kxml2.kdom.Element node) {
		return new DateCompleted(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "DateCompleted";
	}
}

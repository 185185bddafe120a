package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The UTCDueDate element (TASKS). */
public final class UtcDueDate extends StringElement {

	private UtcDueDate(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static UtcDueDate of(String value) {
		return value != null ? new UtcDueDate(value) : null;
	}

	public static UtcDueDate parse(org.kxml2.kdom.Element node) {
		return new UtcDueDate(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "UTCDueDate";
	}
}

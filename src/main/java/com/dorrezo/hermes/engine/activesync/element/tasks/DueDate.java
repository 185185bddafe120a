package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The DueDate element (TASKS). */
public final class DueDate extends StringElement {

	private DueDate(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static DueDate of(String value) {
		return value != null ? new DueDate(value) : null;
	}

	public static DueDate parse(org.kxml2.kdom.Element node) {
		return new DueDate(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "DueDate";
	}
}

package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The StartDate element (TASKS). */
public final class StartDate extends StringElement {

	private StartDate(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static StartDate of(String value) {
		return value != null ? new StartDate(value) : null;
	}

	public static StartDate parse(org.kxml2.kdom.Element node) {
		return new StartDate(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "StartDate";
	}
}

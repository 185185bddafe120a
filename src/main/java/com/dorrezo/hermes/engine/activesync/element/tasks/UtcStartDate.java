package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The UTCStartDate element (TASKS). */
public final class UtcStartDate extends StringElement {

	private UtcStartDate(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static UtcStartDate of(String value) {
		return value != null ? new UtcStartDate(value) : null;
	}

	public static UtcStartDate parse(org.kxml2.kdom.Element node) {
		return new UtcStartDate(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "UTCStartDate";
	}
}

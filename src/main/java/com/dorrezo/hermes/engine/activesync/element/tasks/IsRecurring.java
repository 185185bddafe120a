package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The IsRecurring element (TASKS). */
public final class IsRecurring extends StringElement {

	private IsRecurring(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static IsRecurring of(String value) {
		return value != null ? new IsRecurring(value) : null;
	}

	public static IsRecurring parse(org.kxml2.kdom.Element node) {
		return new IsRecurring(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "IsRecurring";
	}
}

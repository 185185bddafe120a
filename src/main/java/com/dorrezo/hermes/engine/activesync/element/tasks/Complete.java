package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Complete element (TASKS). */
public final class Complete extends StringElement {

	private Complete(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Complete of(String value) {
		return value != null ? new Complete(value) : null;
	}

	public static Complete parse(org.kxml2.kdom.Element node) {
		return new Complete(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "Complete";
	}
}

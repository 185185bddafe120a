package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Importance element (TASKS). */
public final class Importance extends StringElement {

	private Importance(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Importance of(String value) {
		return value != null ? new Importance(value) : null;
	}

	public static Importance parse(org.kxml2.kdom.Element node) {
		return new Importance(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "Importance";
	}
}

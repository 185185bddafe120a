package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Body element (TASKS). */
public final class Body extends StringElement {

	private Body(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Body of(String value) {
		return value != null ? new Body(value) : null;
	}

	public static Body parse(org.kxml2.kdom.Element node) {
		return new Body(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "Body";
	}
}

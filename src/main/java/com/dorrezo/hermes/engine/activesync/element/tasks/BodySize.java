package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BodySize element (TASKS). */
public final class BodySize extends StringElement {

	private BodySize(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BodySize of(String value) {
		return value != null ? new BodySize(value) : null;
	}

	public static BodySize parse(org.kxml2.kdom.Element node) {
		return new BodySize(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "BodySize";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The AssistantName element (CONTACTS). */
public final class AssistantName extends StringElement {

	private AssistantName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static AssistantName of(String value) {
		return value != null ? new AssistantName(value) : null;
	}

	public static AssistantName fromRecord(org.kxml2.kdom.Element node) {
		return new AssistantName(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "AssistantName";
	}
}

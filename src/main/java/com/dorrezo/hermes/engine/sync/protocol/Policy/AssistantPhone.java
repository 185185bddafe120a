package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The AssistantTelephoneNumber element (CONTACTS). */
public final class AssistantPhone extends StringElement {

	private AssistantPhone(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static AssistantPhone of(String value) {
		return value != null ? new AssistantPhone(value) : null;
	}

	public static AssistantPhone fromRecord(org.kxml2.kdom.Element node) {
		return new AssistantPhone(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "AssistantTelephoneNumber";
	}
}

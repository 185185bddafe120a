package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The GovernmentId element (CONTACTS2). */
public final class GovernmentId extends StringElement {

	private GovernmentId(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static GovernmentId of(String value) {
		return value != null ? new GovernmentId(value) : null;
	}

	public static GovernmentId fromRecord(org.kxml2.kdom.Element node) {
		return new GovernmentId(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "GovernmentId";
	}
}

package com.dorrezo.hermes.engine.protocol.element.NotesProperties;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The user the reply is sent for (kept with the request). */
public final class AssignUserId extends StringElement {

	private AssignUserId(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static AssignUserId of(String value) {
		return value != null ? new AssignUserId(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "AssignUserId";
	}
}

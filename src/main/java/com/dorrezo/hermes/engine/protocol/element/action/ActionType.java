package com.dorrezo.hermes.engine.protocol.element.action;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The kind of reply (kept with the request). */
public final class ActionType extends StringElement {

	private ActionType(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ActionType of(String value) {
		return value != null ? new ActionType(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "ActionType";
	}
}

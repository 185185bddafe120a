package com.dorrezo.hermes.engine.protocol.element.NotesProperties;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** Whether the reply is sent in email mode (kept with the request). */
public final class EmailModeFlag extends StringElement {

	private EmailModeFlag(String value) {
		super(value);
	}

	public static EmailModeFlag of(boolean value) {
		return new EmailModeFlag(value ? "true" : "false");
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "EmailMode";
	}
}

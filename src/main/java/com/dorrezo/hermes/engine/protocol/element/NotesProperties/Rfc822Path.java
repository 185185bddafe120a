package com.dorrezo.hermes.engine.protocol.element.NotesProperties;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The path of the RFC 822 file whose bytes become the Mime content. */
public final class Rfc822Path extends StringElement {

	private Rfc822Path(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Rfc822Path of(String value) {
		return value != null ? new Rfc822Path(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "Mime";
	}
}

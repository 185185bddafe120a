package com.dorrezo.hermes.engine.eas.model.body;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The body truncation of the source message (kept with the request). */
public final class BodyTruncation extends StringElement {

	private BodyTruncation(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BodyTruncation of(String value) {
		return value != null ? new BodyTruncation(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "TruncationSize";
	}
}

package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The body type of the source message (kept with the request). */
public final class SourceBodyType extends StringElement {

	private SourceBodyType(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static SourceBodyType of(String value) {
		return value != null ? new SourceBodyType(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "BodyType";
	}
}

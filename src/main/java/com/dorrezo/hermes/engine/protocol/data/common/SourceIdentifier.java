package com.dorrezo.hermes.engine.protocol.data.common;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The id of the source message (kept with the request). */
public final class SourceIdentifier extends StringElement {

	private SourceIdentifier(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static SourceIdentifier of(String value) {
		return value != null ? new SourceIdentifier(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "Source";
	}
}

package com.dorrezo.hermes.engine.protocol.data.sendmail;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The message id the message is sent for (kept with the request). */
public final class SourceName extends StringElement {

	private SourceName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static SourceName of(String value) {
		return value != null ? new SourceName(value) : null;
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

package com.dorrezo.hermes.engine.protocol.data.sendmail;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The path of the RFC 822 file whose bytes become the Mime content. */
public final class FilePath extends StringElement {

	private FilePath(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static FilePath of(String value) {
		return value != null ? new FilePath(value) : null;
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

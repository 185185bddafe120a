package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The path of the RFC 822 file whose bytes become the Mime content. */
public final class MimeContent extends StringElement {

	private MimeContent(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static MimeContent of(String value) {
		return value != null ? new MimeContent(value) : null;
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

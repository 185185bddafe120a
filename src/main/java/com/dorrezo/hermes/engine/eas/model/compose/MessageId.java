package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ClientId of a message to send (a unique message id). */
public final class MessageId extends StringElement {

	private MessageId(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static MessageId of(String value) {
		return value != null ? new MessageId(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "ClientId";
	}
}

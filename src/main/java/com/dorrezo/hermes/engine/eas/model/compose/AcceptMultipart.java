package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** Whether a multipart response is accepted (kept with the request). */
public final class AcceptMultipart extends StringElement {

	private AcceptMultipart(String value) {
		super(value);
	}

	public static AcceptMultipart of(boolean value) {
		return new AcceptMultipart(value ? "true" : "false");
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "AcceptMultipart";
	}
}

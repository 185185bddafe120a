package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.EmptyElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** SaveInSentItems: present when the sent message is to be kept in Sent Items. */
public final class SaveInSent extends EmptyElement {

	private SaveInSent() {
	}

	/** Null (no element) for false. */
	public static SaveInSent of(boolean save) {
		return save ? new SaveInSent() : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "SaveInSentItems";
	}
}

package com.dorrezo.hermes.engine.protocol.element.NotesProperties;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The InstanceId of the source occurrence of a recurring meeting. */
public final class DestFolder extends StringElement {

	private DestFolder(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static DestFolder of(String value) {
		return value != null ? new DestFolder(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "InstanceId";
	}
}

package com.dorrezo.hermes.engine.protocol.element.NotesProperties;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The FolderId of the source message of a reply. */
public final class ServerId extends StringElement {

	private ServerId(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ServerId of(String value) {
		return value != null ? new ServerId(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "FolderId";
	}
}

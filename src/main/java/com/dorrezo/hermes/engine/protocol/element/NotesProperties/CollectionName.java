package com.dorrezo.hermes.engine.protocol.element.NotesProperties;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ItemId of the source message of a reply. */
public final class CollectionName extends StringElement {

	private CollectionName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static CollectionName of(String value) {
		return value != null ? new CollectionName(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "ItemId";
	}
}

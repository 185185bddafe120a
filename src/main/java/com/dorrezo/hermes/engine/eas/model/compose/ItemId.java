package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ItemId of the source message. */
public final class ItemId extends StringElement {

	private ItemId(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ItemId of(String value) {
		return value != null ? new ItemId(value) : null;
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

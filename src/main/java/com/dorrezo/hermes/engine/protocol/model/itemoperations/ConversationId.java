package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ConversationId element (ITEM_OPERATIONS). */
public final class ConversationId extends StringElement {

	private ConversationId(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ConversationId of(String value) {
		return value != null ? new ConversationId(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "ConversationId";
	}
}

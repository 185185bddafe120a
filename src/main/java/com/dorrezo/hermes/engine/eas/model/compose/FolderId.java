package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The FolderId of the source message. */
public final class FolderId extends StringElement {

	private FolderId(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static FolderId of(String value) {
		return value != null ? new FolderId(value) : null;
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

package com.dorrezo.hermes.engine.protocol.element.NotesProperties;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The LongId of a source message found by a search. */
public final class SearchFolder extends StringElement {

	private SearchFolder(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static SearchFolder of(String value) {
		return value != null ? new SearchFolder(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "LongId";
	}
}

package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The LongId of a source message found by a search. */
public final class SearchFolderRef extends StringElement {

	private SearchFolderRef(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static SearchFolderRef of(String value) {
		return value != null ? new SearchFolderRef(value) : null;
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

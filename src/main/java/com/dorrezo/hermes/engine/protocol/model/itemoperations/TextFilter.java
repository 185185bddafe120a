package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The UserName element (ITEM_OPERATIONS). */
public final class TextFilter extends StringElement {

	private TextFilter(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static TextFilter of(String value) {
		return value != null ? new TextFilter(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "UserName";
	}
}

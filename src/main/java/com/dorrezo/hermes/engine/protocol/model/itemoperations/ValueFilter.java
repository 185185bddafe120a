package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Password element (ITEM_OPERATIONS). */
public final class ValueFilter extends StringElement {

	private ValueFilter(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ValueFilter of(String value) {
		return value != null ? new ValueFilter(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "Password";
	}
}

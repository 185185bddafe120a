package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The byte Range of an ItemOperations fetch, written "first-last" (e.g. "0-99"). */
public final class IntRange extends StringElement {

	public IntRange(int first, int last) {
		super(first + "-" + last);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "Range";
	}
}

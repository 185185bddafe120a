package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.EmptyElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** MoveAlways: moves the whole conversation, and its future messages too. */
public final class FilterType extends EmptyElement {

	private FilterType() {
	}

	public static FilterType defaultFilter() {
		return new FilterType();
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "MoveAlways";
	}
}

package com.dorrezo.hermes.engine.protocol.eas.email;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** One Email Category (a category name): the calendar Category in the EMAIL namespace. */
public final class Category extends com.dorrezo.hermes.engine.protocol.sync.calendar.Category {

	private Category(String value) {
		super(value, Namespace.EMAIL);
	}

	/** A category of the given name. */
	public static Category parse(String name) {
		return new Category(name);
	}
}

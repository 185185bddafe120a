package com.dorrezo.hermes.engine.protocol.eas.email;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The Categories element (EMAIL): a list of Category, as the calendar Categories in the EMAIL namespace. */
public final class Categories extends com.dorrezo.hermes.engine.protocol.sync.calendar.Categories {

	private Categories(com.dorrezo.hermes.engine.protocol.sync.calendar.Category[] items) {
		super(items, Namespace.EMAIL);
	}

	/** Null for a null array. */
	public static Categories of(Category[] items) {
		return items != null ? new Categories(items) : null;
	}

	/** Reads every Category child, in order; other children are skipped. */
	public static Categories parse(org.kxml2.kdom.Element node) {
		return new Categories(parseItems(node, Namespace.EMAIL));
	}
}

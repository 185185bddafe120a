package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Category element (CAL). */
public final class Category extends StringElement {

	private Category(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Category of(String value) {
		return value != null ? new Category(value) : null;
	}

	/** Null for a null value. */
	public static Category create(String value) {
		return value != null ? new Category(value) : null;
	}

	public static Category parse(org.kxml2.kdom.Element node) {
		return new Category(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Category";
	}
}

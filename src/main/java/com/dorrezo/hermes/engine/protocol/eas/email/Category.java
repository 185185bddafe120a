package com.dorrezo.hermes.engine.protocol.eas.email;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** One Email Category (a category name). */
public final class Category extends StringElement {

	private Category(String value) {
		super(value);
	}

	/** A category of the given name. */
	public static Category parse(String name) {
		return new Category(name);
	}

	public static Category parse(org.kxml2.kdom.Element node) {
		return new Category(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.EMAIL;
	}

	@Override
	public String getName() {
		return "Category";
	}
}

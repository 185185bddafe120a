package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Category element (CAL; EMAIL for the subclass of the Email page). */
public class Category extends StringElement {

	private final Namespace namespace;

	private Category(String value) {
		this(value, Namespace.CAL);
	}

	protected Category(String value, Namespace namespace) {
		super(value);
		this.namespace = namespace;
	}

	/** Null for a null value. */
	public static Category of(String value) {
		return value != null ? new Category(value) : null;
	}

	/** Null for a null value. */
	public static Category create(String value) {
		return value != null ? new Category(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return namespace;
	}

	@Override
	public String getName() {
		return "Category";
	}
}

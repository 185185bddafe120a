package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Body element (CAL). */
public final class Title extends StringElement {

	private Title(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Title of(String value) {
		return value != null ? new Title(value) : null;
	}

	public static Title parse(org.kxml2.kdom.Element node) {
		return new Title(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Body";
	}
}

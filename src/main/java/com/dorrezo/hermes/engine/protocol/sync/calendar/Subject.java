package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Subject element (CAL). */
public final class Subject extends StringElement {

	private Subject(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Subject of(String value) {
		return value != null ? new Subject(value) : null;
	}

	public static Subject parse(org.kxml2.kdom.Element node) {
		return new Subject(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Subject";
	}
}

package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The UID element (CAL). */
public final class Uid extends StringElement {

	private Uid(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Uid of(String value) {
		return value != null ? new Uid(value) : null;
	}

	public static Uid parse(org.kxml2.kdom.Element node) {
		return new Uid(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "UID";
	}
}

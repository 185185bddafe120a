package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Sensitivity element (CAL). */
public final class Sensitivity extends StringElement {

	private Sensitivity(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static Sensitivity of(String value) {
		return value != null ? new Sensitivity(value) : null;
	}

	public static Sensitivity parse(org.kxml2.kdom.Element node) {
		return new Sensitivity(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "Sensitivity";
	}
}

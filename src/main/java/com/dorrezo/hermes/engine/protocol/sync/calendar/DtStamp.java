package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The DTStamp element (CAL). */
public final class DtStamp extends StringElement {

	private DtStamp(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static DtStamp of(String value) {
		return value != null ? new DtStamp(value) : null;
	}

	public static DtStamp parse(org.kxml2.kdom.Element node) {
		return new DtStamp(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "DTStamp";
	}
}

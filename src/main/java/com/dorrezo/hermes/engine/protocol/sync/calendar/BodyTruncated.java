package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BodyTruncated element (CAL). */
public final class BodyTruncated extends StringElement {

	private BodyTruncated(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static BodyTruncated of(String value) {
		return value != null ? new BodyTruncated(value) : null;
	}

	public static BodyTruncated parse(org.kxml2.kdom.Element node) {
		return new BodyTruncated(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "BodyTruncated";
	}
}

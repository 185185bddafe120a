package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The OnlineMeetingConfLink element (CAL). */
public final class OnlineMeetingConfLink extends StringElement {

	private OnlineMeetingConfLink(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OnlineMeetingConfLink of(String value) {
		return value != null ? new OnlineMeetingConfLink(value) : null;
	}

	public static OnlineMeetingConfLink parse(org.kxml2.kdom.Element node) {
		return new OnlineMeetingConfLink(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "OnlineMeetingConfLink";
	}
}

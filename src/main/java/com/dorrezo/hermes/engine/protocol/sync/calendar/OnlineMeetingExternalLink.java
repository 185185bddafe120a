package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The OnlineMeetingExternalLink element (CAL). */
public final class OnlineMeetingExternalLink extends StringElement {

	private OnlineMeetingExternalLink(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OnlineMeetingExternalLink of(String value) {
		return value != null ? new OnlineMeetingExternalLink(value) : null;
	}

	public static OnlineMeetingExternalLink parse(org.kxml2.kdom.Element node) {
		return new OnlineMeetingExternalLink(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "OnlineMeetingExternalLink";
	}
}

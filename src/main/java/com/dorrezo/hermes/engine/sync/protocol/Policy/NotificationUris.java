package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Spouse element (CONTACTS). */
public final class NotificationUris extends StringElement {

	private NotificationUris(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static NotificationUris of(String value) {
		return value != null ? new NotificationUris(value) : null;
	}

	public static NotificationUris fromRecord(org.kxml2.kdom.Element node) {
		return new NotificationUris(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Spouse";
	}
}

package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BodyTruncated element (CONTACTS). */
public final class BodyTruncated extends StringElement {

	private BodyTruncated(String value) {
		super(value);
	}

	public static BodyTruncated KEY(org.kxml2.kdom.Element node) {
		return new BodyTruncated(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "BodyTruncated";
	}
}

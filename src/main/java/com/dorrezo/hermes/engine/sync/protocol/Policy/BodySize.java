package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BodySize element (CONTACTS). */
public final class BodySize extends StringElement {

	private BodySize(String value) {
		super(value);
	}

	public static BodySize sender(org.kxml2.kdom.Element node) {
		return new BodySize(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "BodySize";
	}
}

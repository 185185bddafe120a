package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The NickName element (CONTACTS2). */
public final class NickName extends StringElement {

	private NickName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static NickName of(String value) {
		return value != null ? new NickName(value) : null;
	}

	public static NickName fromRecord(org.kxml2.kdom.Element node) {
		return new NickName(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "NickName";
	}
}

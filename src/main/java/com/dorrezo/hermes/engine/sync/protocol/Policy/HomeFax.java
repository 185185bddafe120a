package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The HomeFaxNumber element (CONTACTS). */
public final class HomeFax extends StringElement {

	private HomeFax(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static HomeFax of(String value) {
		return value != null ? new HomeFax(value) : null;
	}

	public static HomeFax fromRecord(org.kxml2.kdom.Element node) {
		return new HomeFax(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "HomeFaxNumber";
	}
}

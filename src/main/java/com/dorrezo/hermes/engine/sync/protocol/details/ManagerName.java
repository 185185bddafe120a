package com.dorrezo.hermes.engine.sync.protocol.details;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ManagerName element (CONTACTS2). */
public final class ManagerName extends StringElement {

	private ManagerName(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static ManagerName of(String value) {
		return value != null ? new ManagerName(value) : null;
	}

	public static ManagerName fromRecord(org.kxml2.kdom.Element node) {
		return new ManagerName(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS2;
	}

	@Override
	public String getName() {
		return "ManagerName";
	}
}

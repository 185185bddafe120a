package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The OtherAddressState element (CONTACTS). */
public final class OtherState extends StringElement {

	private OtherState(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static OtherState of(String value) {
		return value != null ? new OtherState(value) : null;
	}

	public static OtherState fromRecord(org.kxml2.kdom.Element node) {
		return new OtherState(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "OtherAddressState";
	}
}

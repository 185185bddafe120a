package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The JobTitle element (CONTACTS). */
public final class JobTitle extends StringElement {

	private JobTitle(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static JobTitle of(String value) {
		return value != null ? new JobTitle(value) : null;
	}

	public static JobTitle fromRecord(org.kxml2.kdom.Element node) {
		return new JobTitle(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "JobTitle";
	}
}

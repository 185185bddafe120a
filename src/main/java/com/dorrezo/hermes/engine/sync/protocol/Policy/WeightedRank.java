package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The WeightedRank element (CONTACTS). */
public final class WeightedRank extends StringElement {

	private WeightedRank(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static WeightedRank of(String value) {
		return value != null ? new WeightedRank(value) : null;
	}

	public static WeightedRank fromRecord(org.kxml2.kdom.Element node) {
		return new WeightedRank(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "WeightedRank";
	}
}

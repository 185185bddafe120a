package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The most recipients to return for an ambiguous address. */
public final class StartOffset extends IntElement {

	public StartOffset(int value) {
		super(value);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "MaxAmbiguousRecipients";
	}
}

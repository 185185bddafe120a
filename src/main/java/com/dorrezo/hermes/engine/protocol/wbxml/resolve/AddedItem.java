package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** A full certificate of a recipient (base64 DER). */
public final class AddedItem extends StringElement {

	private AddedItem(String value) {
		super(value);
	}

	public static AddedItem parse(org.kxml2.kdom.Element node) {
		return new AddedItem(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "Certificate";
	}
}

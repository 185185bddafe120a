package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** A mini certificate of a recipient (base64). */
public final class DeletedItem extends StringElement {

	private DeletedItem(String value) {
		super(value);
	}

	public static DeletedItem parse(org.kxml2.kdom.Element node) {
		return new DeletedItem(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "MiniCertificate";
	}
}

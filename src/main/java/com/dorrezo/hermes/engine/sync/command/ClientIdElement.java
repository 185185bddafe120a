package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The ClientId of an item the client adds; the server answers with it in Responses. */
public final class ClientIdElement extends StringElement implements SyncConstants {

	private ClientIdElement(String value) {
		super(value);
	}

	/** Null for a null id. */
	public static ClientIdElement create(String value) {
		return value != null ? new ClientIdElement(value) : null;
	}

	public static ClientIdElement parse(org.kxml2.kdom.Element node) {
		return new ClientIdElement(textOf(node));
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "ClientId";
	}
}

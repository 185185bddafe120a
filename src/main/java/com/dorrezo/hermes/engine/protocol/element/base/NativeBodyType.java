package com.dorrezo.hermes.engine.protocol.element.base;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The AirSyncBase NativeBodyType element: the body type the item is stored in on the server. */
public final class NativeBodyType extends StringElement {

	private NativeBodyType(String value) {
		super(value);
	}

	public static NativeBodyType parse(org.kxml2.kdom.Element node) {
		return new NativeBodyType(textOf(node));
	}

	public static NativeBodyType fromRecord(org.kxml2.kdom.Element node) {
		return parse(node);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.AIR_SYNC_BASE;
	}

	@Override
	public String getName() {
		return "NativeBodyType";
	}
}

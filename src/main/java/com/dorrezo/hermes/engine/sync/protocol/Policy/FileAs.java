package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The FileAs element (CONTACTS). */
public final class FileAs extends StringElement {

	private FileAs(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static FileAs of(String value) {
		return value != null ? new FileAs(value) : null;
	}

	public static FileAs fromRecord(org.kxml2.kdom.Element node) {
		return new FileAs(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "FileAs";
	}
}

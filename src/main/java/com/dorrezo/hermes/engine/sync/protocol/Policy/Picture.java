package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

import org.apache.commons.codec.binary.Base64;

/** The Picture element (Contacts): the contact's photo, base64 text. */
public final class Picture extends StringElement {

	private Picture(String value) {
		super(value);
	}

	/** Base64 of the photo bytes; null for null bytes. */
	public static Picture of(byte[] picture) {
		return picture != null ? new Picture(new String(Base64.encodeBase64(picture))) : null;
	}

	public static Picture fromRecord(org.kxml2.kdom.Element node) {
		return new Picture(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "Picture";
	}
}

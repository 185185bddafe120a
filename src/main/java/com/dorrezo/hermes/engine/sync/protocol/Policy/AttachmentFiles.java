package com.dorrezo.hermes.engine.sync.protocol.Policy;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The BusinessTelephoneNumber element (CONTACTS). */
public final class AttachmentFiles extends StringElement {

	private AttachmentFiles(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static AttachmentFiles attachmentsUri(String value) {
		return value != null ? new AttachmentFiles(value) : null;
	}

	public static AttachmentFiles attachmentsUri(org.kxml2.kdom.Element node) {
		return new AttachmentFiles(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CONTACTS;
	}

	@Override
	public String getName() {
		return "BusinessTelephoneNumber";
	}
}

package com.dorrezo.hermes.engine.protocol.sync.calendar;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The DisallowNewTimeProposal element (CAL). */
public final class AttachmentFiles extends StringElement {

	private AttachmentFiles(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static AttachmentFiles of(String value) {
		return value != null ? new AttachmentFiles(value) : null;
	}

	public static AttachmentFiles parse(org.kxml2.kdom.Element node) {
		return new AttachmentFiles(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.CAL;
	}

	@Override
	public String getName() {
		return "DisallowNewTimeProposal";
	}
}

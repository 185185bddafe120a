package com.dorrezo.hermes.engine.activesync.element.tasks;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

import org.apache.commons.codec.binary.Base64;

/** The CompressedRTF element (Tasks): the RTF body, base64 text. */
public final class CompressedRtf extends StringElement {

	private CompressedRtf(String value) {
		super(value);
	}

	/** Base64 of the raw bytes; null for null bytes. */
	public static CompressedRtf of(byte[] rtf) {
		return rtf != null ? new CompressedRtf(new String(Base64.encodeBase64(rtf))) : null;
	}

	public static CompressedRtf parse(org.kxml2.kdom.Element node) {
		return new CompressedRtf(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.TASKS;
	}

	@Override
	public String getName() {
		return "CompressedRTF";
	}
}

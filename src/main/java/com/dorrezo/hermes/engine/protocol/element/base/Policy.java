package com.dorrezo.hermes.engine.protocol.element.base;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The body type code (AirSyncBase Type): 1 plain text, 2 HTML, 3 RTF, 4 MIME. */
public final class Policy extends CodedStatus {

	public static final Policy PLAIN = new Policy(1, "Plain text");
	public static final Policy PLAIN_TEXT = PLAIN;
	public static final Policy HTML = new Policy(2, "HTML");
	public static final Policy RTF = new Policy(3, "RTF");
	public static final Policy MIME = new Policy(4, "MIME");
	/** The type assumed when an item names none: plain text. */
	public static final Policy DEFAULT = PLAIN;

	private Policy(int code, String description) {
		super(code, description);
	}

	/** The shared instance for a known code; an unknown code is logged and kept as it is. */
	public static Policy fromCode(int code) {
		switch (code) {
		case 1:
			return PLAIN;
		case 2:
			return HTML;
		case 3:
			return RTF;
		case 4:
			return MIME;
		default:
			System.err.println("Unknown Type: " + code);
			return new Policy(code, "Unknown body type");
		}
	}

	/** Null for null or non-numeric text. */
	public static Policy of(String value) {
		try {
			return value != null ? fromCode(Integer.parseInt(value.trim())) : null;
		} catch (NumberFormatException e) {
			System.err.println("Invalid Type: " + value);
			return null;
		}
	}

	public static Policy parse(org.kxml2.kdom.Element node) {
		return of(node.getChildCount() > 0 ? (String) node.getChild(0) : "");
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.AIR_SYNC_BASE;
	}

	@Override
	public String getName() {
		return "Type";
	}
}

package com.dorrezo.hermes.engine.eas.model.settings;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The Status of the Oof part of a Settings response. Known codes map to shared instances; an unknown code is logged and kept in a new instance.
 */
public final class OofStatus extends CodedStatus {

	public static final OofStatus SUCCESS = new OofStatus(1, "Success.");
	public static final OofStatus PROTOCOL_ERROR = new OofStatus(2, "Protocol error.");
	public static final OofStatus ACCESS_DENIED = new OofStatus(3, "Access denied.");
	public static final OofStatus SERVER_UNAVAILABLE = new OofStatus(4, "Server unavailable.");
	public static final OofStatus INVALID_ARGUMENTS = new OofStatus(5, "Invalid arguments.");
	public static final OofStatus CONFLICTING_ARGUMENTS = new OofStatus(6, "Conflicting arguments.");
	public static final OofStatus DENIED_BY_POLICY = new OofStatus(7, "Denied by policy.");

	private static final OofStatus[] KNOWN = { SUCCESS, PROTOCOL_ERROR, ACCESS_DENIED, SERVER_UNAVAILABLE,
			INVALID_ARGUMENTS, CONFLICTING_ARGUMENTS, DENIED_BY_POLICY };

	private OofStatus(int code, String description) {
		super(code, description);
	}

	public static OofStatus fromCode(int code) {
		for (OofStatus known : KNOWN) {
			if (known.getCode() == code) {
				return known;
			}
		}
		System.err.println("Unknown Status: " + code);
		return new OofStatus(code, "Global error status.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static OofStatus parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.SETTINGS;
	}

	@Override
	public String getName() {
		return "Status";
	}
}

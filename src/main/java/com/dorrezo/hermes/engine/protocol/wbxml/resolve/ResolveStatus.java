package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The Status of a ResolveRecipients reply or of one of its Responses: 1 success, 2 ambiguous
 * recipient, 3 ambiguous with partial list, 4 not resolved, 5 protocol error, 6 server error.
 * An unknown code is logged and kept.
 */
public final class ResolveStatus extends CodedStatus {

	public static final ResolveStatus SUCCESS = new ResolveStatus(1, "Success.");
	public static final ResolveStatus AMBIGUOUS = new ResolveStatus(2, "The recipient was found to be ambiguous.");
	public static final ResolveStatus AMBIGUOUS_PARTIAL = new ResolveStatus(3, "The recipient was found to be ambiguous; a partial list is returned.");
	public static final ResolveStatus NOT_RESOLVED = new ResolveStatus(4, "The recipient did not resolve.");
	public static final ResolveStatus PROTOCOL_ERROR = new ResolveStatus(5, "Protocol error.");
	public static final ResolveStatus SERVER_ERROR = new ResolveStatus(6, "Server error.");

	private static final ResolveStatus[] KNOWN = { SUCCESS, AMBIGUOUS, AMBIGUOUS_PARTIAL, NOT_RESOLVED, PROTOCOL_ERROR, SERVER_ERROR };

	private ResolveStatus(int code, String description) {
		super(code, description);
	}

	public static ResolveStatus fromCode(int code) {
		for (ResolveStatus known : KNOWN) {
			if (known.getCode() == code) {
				return known;
			}
		}
		System.err.println("Unknown Status: " + code);
		return new ResolveStatus(code, "Unknown status.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static ResolveStatus parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "Status";
	}

	@Override
	public String toString() {
		return getCode() + " " + getDescription();
	}
}

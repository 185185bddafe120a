package com.dorrezo.hermes.engine.protocol.data.meeting;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * The Status of one MeetingResponse Result: 1 success, 2 invalid meeting request, 3 mailbox error,
 * 4 server error. An unknown code is logged and kept.
 */
public final class MeetingResponseStatus extends CodedStatus {

	public static final MeetingResponseStatus SUCCESS = new MeetingResponseStatus(1, "Success.");
	public static final MeetingResponseStatus INVALID_REQUEST = new MeetingResponseStatus(2, "Invalid meeting request.");
	public static final MeetingResponseStatus MAILBOX_ERROR = new MeetingResponseStatus(3, "An error occurred on the server mailbox.");
	public static final MeetingResponseStatus SERVER_ERROR = new MeetingResponseStatus(4, "An error occurred on the server.");

	private static final MeetingResponseStatus[] KNOWN = { SUCCESS, INVALID_REQUEST, MAILBOX_ERROR, SERVER_ERROR };

	private MeetingResponseStatus(int code, String description) {
		super(code, description);
	}

	public static MeetingResponseStatus fromCode(int code) {
		for (MeetingResponseStatus known : KNOWN) {
			if (known.getCode() == code) {
				return known;
			}
		}
		System.err.println("Unknown Status: " + code);
		return new MeetingResponseStatus(code, "Unknown status.");
	}

	/** Non-numeric text throws NumberFormatException. */
	public static MeetingResponseStatus parse(org.kxml2.kdom.Element node) {
		return fromCode(Integer.parseInt(textOf(node).trim()));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MEETING_RESPONSE;
	}

	@Override
	public String getName() {
		return "Status";
	}
}

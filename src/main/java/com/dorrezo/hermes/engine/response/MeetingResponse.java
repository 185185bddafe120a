/*
 * Parses the body element of a MEETING_RESPONSE reply into a MeetingResponseBody at construction
 * and exposes it either whole or as its results array.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.data.meeting.MeetingResponseBody;
import com.dorrezo.hermes.engine.protocol.data.meeting.MeetingResponseResult;

import org.apache.http.HttpResponse;

/**
 * Response to the {@code MeetingResponse} command.
 */
public final class MeetingResponse extends WbxmlResponse {
	public static final CommandType TYPE = CommandType.MEETING_RESPONSE;
	private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(MeetingResponse.class);

	/**
	 * The information you get in this response.
	 */
	private MeetingResponseBody meetingResponseData;

	public MeetingResponse(final HttpResponse response) {
		super(response);
		try {
			// A RecipientWatcher thrown while parsing is caught, so construction still succeeds
			// and both getters return null.
			meetingResponseData = MeetingResponseBody.parse(getBodyElement());
		} catch (final RecipientWatcher e) {
			// data stays null when parsing fails
		}
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

	public MeetingResponseBody getMeetingResponseData() {
		return meetingResponseData;
	}

	public MeetingResponseResult[] getMeetingResponses() {
		// Null means either a failed parse or a body with no results. The array returned is the
		// parsed object's own field, so changes to its elements are visible through
		// getMeetingResponseData.
		return meetingResponseData != null ? meetingResponseData.results : null;
	}
}

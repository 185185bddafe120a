package com.dorrezo.hermes.engine.protocol.data.meeting;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The UserResponse to a meeting request: 1 accepted, 2 tentatively accepted, 3 declined. */
public final class MeetingUserResponse extends CodedStatus {

	public static final MeetingUserResponse ACCEPTED = new MeetingUserResponse(1, "Accepted");
	public static final MeetingUserResponse TENTATIVE = new MeetingUserResponse(2, "Tentatively accepted");
	public static final MeetingUserResponse DECLINED = new MeetingUserResponse(3, "Declined");

	private MeetingUserResponse(int code, String description) {
		super(code, description);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MEETING_RESPONSE;
	}

	@Override
	public String getName() {
		return "UserResponse";
	}
}

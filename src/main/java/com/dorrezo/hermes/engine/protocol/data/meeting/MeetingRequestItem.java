package com.dorrezo.hermes.engine.protocol.data.meeting;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** One Request of a MeetingResponse command: the answer, the folder and the meeting request's id. */
public final class MeetingRequestItem extends CompositeElement {

	public final MeetingUserResponse userResponse;
	public final CollectionId collectionId;
	public final RequestId requestId;

	public MeetingRequestItem(MeetingUserResponse userResponse, CollectionId collectionId, RequestId requestId) {
		this.userResponse = userResponse;
		addChild(userResponse);
		this.collectionId = collectionId;
		addChild(collectionId);
		this.requestId = requestId;
		addChild(requestId);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MEETING_RESPONSE;
	}

	@Override
	public String getName() {
		return "Request";
	}
}

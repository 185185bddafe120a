package com.dorrezo.hermes.engine.protocol.data.meeting;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The MeetingResponse RequestId element. */
public final class RequestId extends StringElement {

	public RequestId(String value) {
		super(value);
	}

	public static RequestId parse(org.kxml2.kdom.Element node) {
		return new RequestId(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MEETING_RESPONSE;
	}

	@Override
	public String getName() {
		return "RequestId";
	}
}

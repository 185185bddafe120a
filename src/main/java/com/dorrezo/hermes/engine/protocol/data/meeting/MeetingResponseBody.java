package com.dorrezo.hermes.engine.protocol.data.meeting;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

import java.util.ArrayList;
import java.util.List;

/** The MeetingResponse command document: Requests in a request, Results in a reply. */
public final class MeetingResponseBody extends RequestElement {

	public final MeetingRequestItem[] requests;
	public final MeetingResponseResult[] results;

	public MeetingResponseBody(MeetingRequestItem[] requests) {
		this(requests, null);
	}

	private MeetingResponseBody(MeetingRequestItem[] requests, MeetingResponseResult[] results) {
		this.requests = requests;
		addChild(requests);
		this.results = results;
	}

	public static MeetingResponseBody parse(org.kxml2.kdom.Element node) {
		List<MeetingResponseResult> results = new ArrayList<MeetingResponseResult>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Result".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				results.add(MeetingResponseResult.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new MeetingResponseBody(null, results.toArray(new MeetingResponseResult[results.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MEETING_RESPONSE;
	}

	@Override
	public String getName() {
		return "MeetingResponse";
	}
}

package com.dorrezo.hermes.engine.protocol.data.meeting;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** One Result of a MeetingResponse reply: its RequestId, Status and the new calendar item's id. */
public final class MeetingResponseResult extends CompositeElement {

	public RequestId requestId;
	public MeetingResponseStatus status;
	public TextElement calendarId;

	private MeetingResponseResult() {
	}

	public static MeetingResponseResult parse(org.kxml2.kdom.Element node) {
		MeetingResponseResult r = new MeetingResponseResult();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("RequestId")) {
				r.requestId = RequestId.parse(child);
			} else if (name.equals("Status")) {
				r.status = MeetingResponseStatus.parse(child);
			} else if (name.equals("CalendarId")) {
				r.calendarId = TextElement.parse(Namespace.MEETING_RESPONSE, child);
			}
		}
		return r;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MEETING_RESPONSE;
	}

	@Override
	public String getName() {
		return "Result";
	}
}

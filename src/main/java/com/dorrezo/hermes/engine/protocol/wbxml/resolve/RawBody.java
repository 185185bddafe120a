package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.CodeElement;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/**
 * Availability: in a request the StartTime and EndTime of the free/busy window; in a reply its
 * Status ({@link #type}) and MergedFreeBusy ({@link #content}).
 */
public final class RawBody extends CompositeElement {

	public final TextElement startTime;
	public final TextElement endTime;
	public final CodeElement type;
	public final TextElement content;

	private RawBody(TextElement startTime, TextElement endTime, CodeElement type, TextElement content) {
		this.startTime = startTime;
		addChild(startTime);
		this.endTime = endTime;
		addChild(endTime);
		this.type = type;
		this.content = content;
	}

	public static RawBody of(String startTime, String endTime) {
		return new RawBody(TextElement.of(Namespace.RESOLVE_RECIPIENTS, "StartTime", startTime),
				TextElement.of(Namespace.RESOLVE_RECIPIENTS, "EndTime", endTime), null, null);
	}

	public static RawBody parse(org.kxml2.kdom.Element node) {
		CodeElement status = null;
		TextElement freeBusy = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			if (child.getName().equals("Status")) {
				status = CodeElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
			} else if (child.getName().equals("MergedFreeBusy")) {
				freeBusy = TextElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
			}
		}
		return new RawBody(null, null, status, freeBusy);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "Availability";
	}
}

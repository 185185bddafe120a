package com.dorrezo.hermes.engine.protocol.element.base;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The AirSyncBase Attachments element of an item. */
public final class CalendarOptions extends CompositeElement {

	public final AttachmentInfo[] attachments;

	private CalendarOptions(AttachmentInfo[] attachments) {
		this.attachments = attachments;
		addChild(attachments);
	}

	/** True for an AirSyncBase Attachments element (not the 2.5 Email one). */
	public static boolean matches(org.kxml2.kdom.Element node) {
		return "Attachments".equals(node.getName())
				&& Namespace.AIR_SYNC_BASE.uri.equalsIgnoreCase(node.getNamespace());
	}

	public static CalendarOptions parse(org.kxml2.kdom.Element node) {
		List<AttachmentInfo> list = new ArrayList<AttachmentInfo>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Attachment".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(AttachmentInfo.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new CalendarOptions(list.toArray(new AttachmentInfo[list.size()]));
	}

	public static CalendarOptions fromRecord(org.kxml2.kdom.Element node) {
		return parse(node);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.AIR_SYNC_BASE;
	}

	@Override
	public String getName() {
		return "Attachments";
	}
}

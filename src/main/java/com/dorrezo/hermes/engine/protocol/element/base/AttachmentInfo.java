package com.dorrezo.hermes.engine.protocol.element.base;

import com.dorrezo.hermes.engine.protocol.element.CodeElement;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** One AirSyncBase Attachment of an item (parsed from responses only). */
public final class AttachmentInfo extends CompositeElement {

	public TextElement displayName;
	/** FileReference: what ItemOperations/GetAttachment fetch the attachment by. */
	public TextElement serverPath;
	public TextElement method;
	/** EstimatedDataSize. */
	public TextElement size;
	public TextElement contentId;
	public TextElement contentLocation;
	/** IsInline: 1 for an inline attachment. */
	public CodeElement inline;

	private AttachmentInfo() {
	}

	public static AttachmentInfo parse(org.kxml2.kdom.Element node) {
		AttachmentInfo a = new AttachmentInfo();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("DisplayName")) {
				a.displayName = TextElement.parse(Namespace.AIR_SYNC_BASE, child);
			} else if (name.equals("FileReference")) {
				a.serverPath = TextElement.parse(Namespace.AIR_SYNC_BASE, child);
			} else if (name.equals("Method")) {
				a.method = TextElement.parse(Namespace.AIR_SYNC_BASE, child);
			} else if (name.equals("EstimatedDataSize")) {
				a.size = TextElement.parse(Namespace.AIR_SYNC_BASE, child);
			} else if (name.equals("ContentId")) {
				a.contentId = TextElement.parse(Namespace.AIR_SYNC_BASE, child);
			} else if (name.equals("ContentLocation")) {
				a.contentLocation = TextElement.parse(Namespace.AIR_SYNC_BASE, child);
			} else if (name.equals("IsInline")) {
				a.inline = CodeElement.parse(Namespace.AIR_SYNC_BASE, child);
			}
		}
		a.addChild(a.displayName);
		a.addChild(a.serverPath);
		a.addChild(a.method);
		a.addChild(a.size);
		a.addChild(a.contentId);
		a.addChild(a.contentLocation);
		a.addChild(a.inline);
		return a;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.AIR_SYNC_BASE;
	}

	@Override
	public String getName() {
		return "Attachment";
	}
}

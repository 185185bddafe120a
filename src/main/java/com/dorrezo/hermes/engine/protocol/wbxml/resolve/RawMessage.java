package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.CodeElement;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One Recipient a ResolveRecipients Response names: its EmailAddress ({@link #from}), DisplayName
 * ({@link #subject}), Type, Availability ({@link #body}) and Certificates ({@link #attachments}).
 */
public final class RawMessage extends CompositeElement {

	public TextElement from;
	public TextElement subject;
	public CodeElement type;
	public RawBody body;
	public RawAttachment[] attachments;

	private RawMessage() {
	}

	public static RawMessage parse(org.kxml2.kdom.Element node) {
		RawMessage m = new RawMessage();
		List<RawAttachment> certificates = new ArrayList<RawAttachment>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("EmailAddress")) {
				m.from = TextElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
			} else if (name.equals("DisplayName")) {
				m.subject = TextElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
			} else if (name.equals("Type")) {
				m.type = CodeElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
			} else if (name.equals("Availability")) {
				m.body = RawBody.parse(child);
			} else if (name.equals("Certificates")) {
				certificates.add(RawAttachment.parse(child));
			}
		}
		m.attachments = certificates.toArray(new RawAttachment[certificates.size()]);
		return m;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "Recipient";
	}
}

package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One Response of a ResolveRecipients reply: the address asked for ({@link #email}, To), its
 * Status, its RecipientCount ({@link #certificateCount}) and the Recipients found
 * ({@link #certificates}).
 */
public final class RecipientResult extends CompositeElement {

	public TextElement email;
	public ResolveStatus status;
	public TextElement certificateCount;
	public RawMessage[] certificates;

	private RecipientResult() {
	}

	public static RecipientResult parse(org.kxml2.kdom.Element node) {
		RecipientResult r = new RecipientResult();
		List<RawMessage> recipients = new ArrayList<RawMessage>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("To")) {
				r.email = TextElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
			} else if (name.equals("Status")) {
				r.status = ResolveStatus.parse(child);
			} else if (name.equals("RecipientCount")) {
				r.certificateCount = TextElement.parse(Namespace.RESOLVE_RECIPIENTS, child);
			} else if (name.equals("Recipient")) {
				recipients.add(RawMessage.parse(child));
			}
		}
		r.certificates = recipients.toArray(new RawMessage[recipients.size()]);
		return r;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "Response";
	}
}

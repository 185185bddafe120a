package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The ResolveRecipients command document: the addresses (To) and Options of a request; the Status
 * ({@link #recipients}) and the Responses ({@link #results}) of a reply.
 */
public final class ResolveRecipients extends RequestElement {

	public final ResolveStatus recipients;
	public final RecipientResult[] results;

	public ResolveRecipients(RecipientItem[] addresses, ResolveOptions options) {
		this.recipients = null;
		this.results = null;
		addChild(addresses);
		addChild(options);
	}

	private ResolveRecipients(ResolveStatus status, RecipientResult[] results) {
		this.recipients = status;
		this.results = results;
	}

	public static ResolveRecipients parse(org.kxml2.kdom.Element node) {
		ResolveStatus status = null;
		List<RecipientResult> results = new ArrayList<RecipientResult>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			if (child.getName().equals("Status")) {
				status = ResolveStatus.parse(child);
			} else if (child.getName().equals("Response")) {
				results.add(RecipientResult.parse(child));
			}
		}
		return new ResolveRecipients(status, results.toArray(new RecipientResult[results.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "ResolveRecipients";
	}
}

package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.ProtocolElement;

/** The Options of a ResolveRecipients request. */
public final class ResolveOptions extends CompositeElement {

	public ResolveOptions(ResolveMode certificateRetrieval, MaxRecipients maxCertificates,
			StartOffset maxAmbiguousRecipients) {
		this(certificateRetrieval, maxCertificates, maxAmbiguousRecipients, null, null);
	}

	/** With an Availability window; the caller passes null for the last (Picture) part. */
	public ResolveOptions(ResolveMode certificateRetrieval, MaxRecipients maxCertificates,
			StartOffset maxAmbiguousRecipients, RawBody availability, ProtocolElement picture) {
		addChild(certificateRetrieval);
		addChild(maxCertificates);
		addChild(maxAmbiguousRecipients);
		addChild(availability);
		addChild(picture);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "Options";
	}
}

package com.dorrezo.hermes.engine.protocol.wbxml.resolve;

import com.dorrezo.hermes.engine.protocol.element.CodedStatus;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The CertificateRetrieval option: 1 none, 2 full certificates, 3 mini certificates. */
public final class ResolveMode extends CodedStatus {

	/** Full certificates, which S/MIME encryption needs. */
	public static final ResolveMode DEFAULT = new ResolveMode(2, "Full certificates");

	private ResolveMode(int code, String description) {
		super(code, description);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.RESOLVE_RECIPIENTS;
	}

	@Override
	public String getName() {
		return "CertificateRetrieval";
	}
}

package com.dorrezo.hermes.engine.eas.model.provision;

import com.dorrezo.hermes.engine.eas.policy.RemoteWipePolicy;
import com.dorrezo.hermes.engine.eas.policy.StatusCode;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

/**
 * The Provision command document. A request asks for the policies (or acknowledges one, or a
 * remote wipe); a response carries the overall Status, the Policies and possibly a RemoteWipe.
 * {@link #key} is the PolicyKey of the first policy of a response.
 */
public final class Provision extends RequestElement {

	public final StatusCode status;
	public final Policies downloadRequest;
	public final RemoteWipePolicy remoteWipe;
	public final PolicyKey key;

	public Provision(Policies policies) {
		this(null, policies, null);
	}

	public Provision(Policies policies, RemoteWipePolicy remoteWipe) {
		this(null, policies, remoteWipe);
	}

	private Provision(StatusCode status, Policies policies, RemoteWipePolicy remoteWipe) {
		this.status = status;
		addChild(status);
		this.downloadRequest = policies;
		addChild(policies);
		this.remoteWipe = remoteWipe;
		addChild(remoteWipe);
		this.key = policies != null && policies.titles != null && policies.titles.length > 0
				&& policies.titles[0] != null ? policies.titles[0].policyKey : null;
	}

	public static Provision parse(org.kxml2.kdom.Element node) {
		StatusCode status = null;
		Policies policies = null;
		RemoteWipePolicy remoteWipe = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Status")) {
				status = StatusCode.read(child);
			} else if (name.equals("Policies")) {
				policies = Policies.parse(child);
			} else if (name.equals("RemoteWipe")) {
				remoteWipe = RemoteWipePolicy.read(child);
			}
		}
		return new Provision(status, policies, remoteWipe);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PROVISION;
	}

	@Override
	public String getName() {
		return "Provision";
	}
}

package com.dorrezo.hermes.engine.eas.model.provision;

import com.dorrezo.hermes.engine.eas.policy.PolicyType;
import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * One Provision Policy. In a request: PolicyType, and to acknowledge a policy also PolicyKey and
 * Status. In a response: PolicyType, Status, PolicyKey and Data (reachable as {@link #data} and
 * {@link #content}).
 */
public final class Policy extends CompositeElement {

	public final PolicyType type;
	public final PolicyKey policyKey;
	public final PolicyStatus status;
	public final PolicyData data;
	public final PolicyData content;

	public Policy(PolicyStatus status, PolicyType type, PolicyKey key) {
		this(type, key, status, null);
	}

	private Policy(PolicyType type, PolicyKey key, PolicyStatus status, PolicyData data) {
		this.type = type;
		addChild(type);
		this.policyKey = key;
		addChild(key);
		this.status = status;
		addChild(status);
		this.data = data;
		this.content = data;
		addChild(data);
	}

	public static Policy parse(org.kxml2.kdom.Element node) {
		PolicyType type = null;
		PolicyKey key = null;
		PolicyStatus status = null;
		PolicyData data = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("PolicyType")) {
				type = PolicyType.read(child);
			} else if (name.equals("PolicyKey")) {
				key = PolicyKey.parse(child);
			} else if (name.equals("Status")) {
				status = PolicyStatus.parse(child);
			} else if (name.equals("Data")) {
				data = PolicyData.parse(child);
			}
		}
		return new Policy(type, key, status, data);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PROVISION;
	}

	@Override
	public String getName() {
		return "Policy";
	}
}

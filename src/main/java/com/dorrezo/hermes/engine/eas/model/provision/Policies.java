package com.dorrezo.hermes.engine.eas.model.provision;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Policies of a Provision request or response. */
public final class Policies extends CompositeElement {

	public final Policy[] titles;

	public Policies(Policy[] policies) {
		this.titles = policies;
		addChild(policies);
	}

	public static Policies parse(org.kxml2.kdom.Element node) {
		List<Policy> list = new ArrayList<Policy>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Policy".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				list.add(Policy.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new Policies(list.toArray(new Policy[list.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PROVISION;
	}

	@Override
	public String getName() {
		return "Policies";
	}
}

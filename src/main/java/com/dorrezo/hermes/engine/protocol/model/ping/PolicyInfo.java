package com.dorrezo.hermes.engine.protocol.model.ping;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/**
 * The limit a Ping response names: the HeartbeatInterval the server allows (status 5) or its
 * MaxFolders (status 6).
 */
public final class PolicyInfo extends StringElement {

	private final String name;

	private PolicyInfo(String name, String value) {
		super(value);
		this.name = name;
	}

	public static PolicyInfo parse(org.kxml2.kdom.Element node) {
		return new PolicyInfo(node.getName(), textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PING;
	}

	@Override
	public String getName() {
		return name;
	}
}

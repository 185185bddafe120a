package com.dorrezo.hermes.engine.protocol.model.ping;

import com.dorrezo.hermes.engine.protocol.element.IntElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The Ping HeartbeatInterval, in seconds. */
public final class HeartbeatInterval extends IntElement {

	public HeartbeatInterval(int seconds) {
		super(seconds);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PING;
	}

	@Override
	public String getName() {
		return "HeartbeatInterval";
	}
}

package com.dorrezo.hermes.engine.protocol.elements.options.policy;

import com.dorrezo.hermes.engine.protocol.element.base.Policy;

/** The body type asked for when a whole message is fetched for S/MIME: MIME. */
public final class PolicyDefaults {

	private PolicyDefaults() {
	}

	public static int getDefault() {
		return Policy.MIME.getCode();
	}
}

/*
 * An empty marker element with no value or children; of is its only way to create an instance.
 */
package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.EmptyElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

public final class MoreAvailable extends EmptyElement implements SyncConstants {
	
	private MoreAvailable() {
		super();
	}

	public static MoreAvailable of() {
		// Each call creates a new instance.
		return new MoreAvailable();
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "MoreAvailable";
	}

}

package com.dorrezo.hermes.engine.protocol.model.ping;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The Folders of a Ping request. */
public final class PingFolders extends CompositeElement {

	public final PingFolder[] folders;

	public PingFolders(PingFolder[] folders) {
		this.folders = folders;
		addChild(folders);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PING;
	}

	@Override
	public String getName() {
		return "Folders";
	}
}

package com.dorrezo.hermes.engine.sync.command;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/**
 * A SoftDelete in a Sync response: the item left the filter window (e.g. it became too old) and
 * is removed from the device only.
 */
public final class SoftDeleteElement extends CompositeElement implements SyncConstants {

	public final ServerIdElement serverId;

	private SoftDeleteElement(ServerIdElement serverId) {
		this.serverId = serverId;
		addChild(serverId);
	}

	/** A SoftDelete without ServerId gives an instance whose serverId is null. */
	public static SoftDeleteElement parse(org.kxml2.kdom.Element node) {
		ServerIdElement serverId = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "ServerId".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				serverId = ServerIdElement.parse((org.kxml2.kdom.Element) node.getChild(i));
			}
		}
		return new SoftDeleteElement(serverId);
	}

	@Override
	public Namespace getType() {
		return NAMESPACE;
	}

	@Override
	public String getName() {
		return "SoftDelete";
	}
}

package com.dorrezo.hermes.engine.protocol.model.ping;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

/**
 * The Ping command document. A request carries the HeartbeatInterval and the Folders to watch; a
 * response its Status ({@link #resultInfo}), the changed Folders ({@link #deviceInfo}) and the
 * HeartbeatInterval or MaxFolders limit ({@link #policyInfo}).
 */
public final class PingData extends RequestElement {

	public final HeartbeatInterval heartbeatInterval;
	public final PingFolders folders;
	public final PingResult resultInfo;
	public final FolderElementList deviceInfo;
	public final PolicyInfo policyInfo;

	public PingData(HeartbeatInterval heartbeatInterval, PingFolders folders) {
		this(heartbeatInterval, folders, null, null, null);
	}

	private PingData(HeartbeatInterval heartbeatInterval, PingFolders folders, PingResult resultInfo,
			FolderElementList deviceInfo, PolicyInfo policyInfo) {
		this.heartbeatInterval = heartbeatInterval;
		addChild(heartbeatInterval);
		this.folders = folders;
		addChild(folders);
		this.resultInfo = resultInfo;
		this.deviceInfo = deviceInfo;
		this.policyInfo = policyInfo;
	}

	public static PingData parse(org.kxml2.kdom.Element node) {
		PingResult status = null;
		FolderElementList folders = null;
		PolicyInfo limit = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Status")) {
				status = PingResult.parse(child);
			} else if (name.equals("Folders")) {
				folders = FolderElementList.parse(child);
			} else if (name.equals("HeartbeatInterval") || name.equals("MaxFolders")) {
				limit = PolicyInfo.parse(child);
			}
		}
		return new PingData(null, null, status, folders, limit);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PING;
	}

	@Override
	public String getName() {
		return "Ping";
	}
}

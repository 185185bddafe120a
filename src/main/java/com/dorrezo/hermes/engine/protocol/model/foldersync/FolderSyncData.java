package com.dorrezo.hermes.engine.protocol.model.foldersync;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

/** A FolderSync request: the hierarchy SyncKey the client holds ("0" for the first sync). */
public final class FolderSyncData extends RequestElement {

	public final FolderHierarchy syncKey;

	public FolderSyncData(String syncKey) {
		this.syncKey = new FolderHierarchy(syncKey);
		addChild(this.syncKey);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.FOLDER_HIERARCHY;
	}

	@Override
	public String getName() {
		return "FolderSync";
	}
}

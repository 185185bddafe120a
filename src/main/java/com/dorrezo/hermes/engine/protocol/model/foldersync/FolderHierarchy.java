package com.dorrezo.hermes.engine.protocol.model.foldersync;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The SyncKey of the folder hierarchy. */
public final class FolderHierarchy extends StringElement {

	public FolderHierarchy(String syncKey) {
		super(syncKey);
	}

	public static FolderHierarchy parse(org.kxml2.kdom.Element node) {
		return new FolderHierarchy(textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.FOLDER_HIERARCHY;
	}

	@Override
	public String getName() {
		return "SyncKey";
	}
}

package com.dorrezo.hermes.engine.protocol.model.ping;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;
import com.dorrezo.hermes.engine.sync.command.FolderId;

/** One pinged Folder: its Id and Class (both Ping elements). */
public final class PingFolder extends CompositeElement {

	public final TextElement id;
	public final FolderClass folderClass;

	/** The folder id comes as a FolderId; its value is written as the Ping Id. */
	public PingFolder(FolderId folderId, FolderClass folderClass) {
		this.id = folderId != null ? TextElement.of(Namespace.PING, "Id", folderId.getValue()) : null;
		addChild(id);
		this.folderClass = folderClass;
		addChild(folderClass);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.PING;
	}

	@Override
	public String getName() {
		return "Folder";
	}
}

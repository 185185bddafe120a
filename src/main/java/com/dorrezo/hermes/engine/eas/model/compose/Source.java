package com.dorrezo.hermes.engine.eas.model.compose;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Source of a forward: FolderId and ItemId, or the LongId of a search result. */
public final class Source extends CompositeElement {

	public final FolderId folderId;
	public final ItemId itemId;
	public final SearchFolderRef longId;
	public final StringElement instanceId;
	public final SourceBodyType bodyType;

	private Source(FolderId folderId, ItemId itemId, SearchFolderRef longId, SourceBodyType bodyType) {
		this.folderId = folderId;
		addChild(folderId);
		this.itemId = itemId;
		addChild(itemId);
		this.longId = longId;
		addChild(longId);
		this.instanceId = null;
		this.bodyType = bodyType;
	}

	public Source(FolderId folderId, ItemId itemId) {
		this(folderId, itemId, null, null);
	}

	public Source(FolderId folderId, ItemId itemId, SourceBodyType bodyType) {
		this(folderId, itemId, null, bodyType);
	}

	public Source(SearchFolderRef longId) {
		this(null, null, longId, null);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.COMPOSE_MAIL;
	}

	@Override
	public String getName() {
		return "Source";
	}
}

package com.dorrezo.hermes.engine.protocol.element.NotesProperties;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** The Source of a reply: FolderId, ItemId and InstanceId, or the LongId of a search result. */
public final class ItemSource extends CompositeElement {

	public final ServerId folderId;
	public final CollectionName itemId;
	public final SearchFolder longId;
	public final DestFolder instanceId;

	private ItemSource(ServerId folderId, CollectionName itemId, SearchFolder longId, DestFolder instanceId) {
		this.folderId = folderId;
		addChild(folderId);
		this.itemId = itemId;
		addChild(itemId);
		this.longId = longId;
		addChild(longId);
		this.instanceId = instanceId;
		addChild(instanceId);
	}

	public ItemSource(ServerId folderId, CollectionName itemId, DestFolder instanceId) {
		this(folderId, itemId, null, instanceId);
	}

	public ItemSource(ServerId folderId, CollectionName itemId) {
		this(folderId, itemId, null, null);
	}

	public ItemSource(SearchFolder longId) {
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

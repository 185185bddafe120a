package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;
import com.dorrezo.hermes.engine.protocol.element.base.Policy;
import com.dorrezo.hermes.engine.protocol.element.common.FolderUri;
import com.dorrezo.hermes.engine.search.node.LongId;
import com.dorrezo.hermes.engine.sync.command.ApplicationData;
import com.dorrezo.hermes.engine.sync.command.CollectionId;
import com.dorrezo.hermes.engine.sync.command.ServerIdElement;

/**
 * One ItemOperations Fetch. A request names the item by LongId (a search result), by CollectionId
 * and ServerId, or by a document library LinkId, with its Options. A response carries the Status,
 * the item's ids and its Properties ({@link #applicationData}, read as email data).
 */
public final class FilterClause extends CompositeElement {

	public final TextElement store;
	public final CollectionId collectionId;
	public final ServerIdElement serverId;
	/** The LongId, for items fetched by it. */
	public final LongId alternateServerId;
	public final FolderUri linkId;
	/** The AirSyncBase FileReference, for an attachment fetched by it. */
	public final TextElement fileReference;
	public final MessageFilter options;
	public final ItemOperationsStatus status;
	public final ApplicationData applicationData;

	private FilterClause(String store, CollectionId collectionId, ServerIdElement serverId, LongId longId,
			FolderUri linkId, MessageFilter options, ItemOperationsStatus status, ApplicationData applicationData) {
		this(store, collectionId, serverId, longId, linkId, null, options, status, applicationData);
	}

	private FilterClause(String store, CollectionId collectionId, ServerIdElement serverId, LongId longId,
			FolderUri linkId, String fileReference, MessageFilter options, ItemOperationsStatus status,
			ApplicationData applicationData) {
		this.store = TextElement.of(Namespace.ITEM_OPERATIONS, "Store", store);
		addChild(this.store);
		this.status = status;
		addChild(status);
		this.collectionId = collectionId;
		addChild(collectionId);
		this.serverId = serverId;
		addChild(serverId);
		this.alternateServerId = longId;
		addChild(longId);
		this.linkId = linkId;
		addChild(linkId);
		this.fileReference = TextElement.of(Namespace.AIR_SYNC_BASE, "FileReference", fileReference);
		addChild(this.fileReference);
		this.options = options;
		addChild(options);
		this.applicationData = applicationData;
	}

	public FilterClause(LongId longId, MessageFilter options) {
		this("Mailbox", null, null, longId, null, options, null, null);
	}

	public FilterClause(CollectionId collectionId, ServerIdElement serverId, MessageFilter options) {
		this("Mailbox", collectionId, serverId, null, null, options, null, null);
	}

	public FilterClause(FolderUri linkId, MessageFilter options) {
		this("DocumentLibrary", null, null, null, linkId, options, null, null);
	}

	/** A Fetch of a mailbox attachment by its file reference. */
	public static FilterClause ofFileReference(String fileReference, MessageFilter options) {
		return new FilterClause("Mailbox", null, null, null, null, fileReference, options, null, null);
	}

	public static FilterClause parse(org.kxml2.kdom.Element node) {
		ItemOperationsStatus status = null;
		CollectionId collectionId = null;
		ServerIdElement serverId = null;
		LongId longId = null;
		ApplicationData data = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Status")) {
				status = ItemOperationsStatus.parse(child);
			} else if (name.equals("CollectionId")) {
				collectionId = CollectionId.parse(child);
			} else if (name.equals("ServerId")) {
				serverId = ServerIdElement.parse(child);
			} else if (name.equals("LongId")) {
				longId = LongId.parse(child);
			} else if (name.equals("Properties")) {
				data = ApplicationData.parseEmail(child);
			}
		}
		return new FilterClause(null, collectionId, serverId, longId, null, null, status, data);
	}

	public ItemOperationsStatus getStatus() {
		return status;
	}

	/** The body type of the fetched item, or Policy.DEFAULT when it has no Body. */
	public Policy getPolicy() {
		return applicationData != null && applicationData.properties != null ?
				applicationData.properties.policy : Policy.DEFAULT;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "Fetch";
	}
}

package com.dorrezo.hermes.engine.protocol.data.move;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

/** One Move of a MoveItems request: the item, its folder and the destination folder. */
public final class MoveItemSpec extends CompositeElement {

	public final ItemId itemId;
	public final SourceFolder sourceFolder;
	public final DestFolder destFolder;

	public MoveItemSpec(ItemId itemId, SourceFolder sourceFolder, DestFolder destFolder) {
		this.itemId = itemId;
		addChild(itemId);
		this.sourceFolder = sourceFolder;
		addChild(sourceFolder);
		this.destFolder = destFolder;
		addChild(destFolder);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MOVE;
	}

	@Override
	public String getName() {
		return "Move";
	}
}

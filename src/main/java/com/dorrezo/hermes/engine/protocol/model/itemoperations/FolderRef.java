package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The DstFldId element (ITEM_OPERATIONS). */
public final class FolderRef extends StringElement {

	private FolderRef(String value) {
		super(value);
	}

	/** Null for a null value. */
	public static FolderRef of(String value) {
		return value != null ? new FolderRef(value) : null;
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "DstFldId";
	}
}

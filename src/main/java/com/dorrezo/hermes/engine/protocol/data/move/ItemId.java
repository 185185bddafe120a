package com.dorrezo.hermes.engine.protocol.data.move;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.StringElement;

/** The Move SrcMsgId element. */
public final class ItemId extends StringElement {

	public ItemId(String value) {
		super(value);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MOVE;
	}

	@Override
	public String getName() {
		return "SrcMsgId";
	}
}

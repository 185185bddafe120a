package com.dorrezo.hermes.engine.protocol.element.base;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/** The AirSyncBase BodyPreference element: Type, TruncationSize, AllOrNone. */
public final class SortOrder extends CompositeElement {

	public final TextElement type;
	public final TextElement truncationSize;
	public final TextElement allOrNone;

	private SortOrder(Integer type, Integer truncationSize, Integer allOrNone) {
		this.type = text("Type", type);
		addChild(this.type);
		this.truncationSize = text("TruncationSize", truncationSize);
		addChild(this.truncationSize);
		this.allOrNone = text("AllOrNone", allOrNone);
		addChild(this.allOrNone);
	}

	private static TextElement text(String name, Integer value) {
		return value != null ? new TextElement(Namespace.AIR_SYNC_BASE, name, value.toString()) : null;
	}

	/** A preference for body type; a negative truncation size means none is sent. */
	public static SortOrder create(int type, Integer truncationSize, Integer allOrNone) {
		return new SortOrder(Integer.valueOf(type),
				truncationSize != null && truncationSize.intValue() < 0 ? null : truncationSize, allOrNone);
	}

	public static SortOrder of(Integer type, Integer truncationSize, Integer allOrNone) {
		return new SortOrder(type, truncationSize, allOrNone);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.AIR_SYNC_BASE;
	}

	@Override
	public String getName() {
		return "BodyPreference";
	}
}

package com.dorrezo.hermes.engine.protocol.element.base;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.TextElement;

/**
 * The AirSyncBase Body element: Type, EstimatedDataSize, Truncated, Data. The type is reachable as
 * both {@link #policy} and {@link #bodyType}.
 */
public final class Properties2 extends CompositeElement {

	public final Policy policy;
	public final Policy bodyType;
	public final TextElement estimatedSize;
	public final TextElement truncated;
	public final TextElement body;

	private Properties2(Policy type, TextElement estimatedSize, TextElement truncated, TextElement body) {
		this.policy = type;
		this.bodyType = type;
		addChild(type);
		this.estimatedSize = estimatedSize;
		addChild(estimatedSize);
		this.truncated = truncated;
		addChild(truncated);
		this.body = body;
		addChild(body);
	}

	/** A body to send: its type code and data; null when both are null. */
	public static Properties2 of(String type, String data) {
		if (data == null && type == null) {
			return null;
		}
		return new Properties2(Policy.of(type), null, null,
				TextElement.of(Namespace.AIR_SYNC_BASE, "Data", data));
	}

	/** True for an AirSyncBase Body element (an Email, Tasks or Contacts Body is another thing). */
	public static boolean matches(org.kxml2.kdom.Element node) {
		return "Body".equals(node.getName()) && Namespace.AIR_SYNC_BASE.uri.equalsIgnoreCase(node.getNamespace());
	}

	public static Properties2 parse(org.kxml2.kdom.Element node) {
		Policy type = null;
		TextElement estimatedSize = null;
		TextElement truncated = null;
		TextElement data = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			String name = child.getName();
			if (name.equals("Type")) {
				type = Policy.parse(child);
			} else if (name.equals("EstimatedDataSize")) {
				estimatedSize = TextElement.parse(Namespace.AIR_SYNC_BASE, child);
			} else if (name.equals("Truncated")) {
				truncated = TextElement.parse(Namespace.AIR_SYNC_BASE, child);
			} else if (name.equals("Data")) {
				data = TextElement.parse(Namespace.AIR_SYNC_BASE, child);
			}
		}
		return new Properties2(type, estimatedSize, truncated, data);
	}

	public static Properties2 fromRecord(org.kxml2.kdom.Element node) {
		return parse(node);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.AIR_SYNC_BASE;
	}

	@Override
	public String getName() {
		return "Body";
	}
}

package com.dorrezo.hermes.engine.protocol.element;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * An element made of child elements. Subclasses add their parts in XML order from their
 * constructors; null parts are skipped. While formatting its children it is their
 * {@link FormatContext}.
 */
public abstract class CompositeElement extends ProtocolElement implements FormatContext {

	private final List<ProtocolElement> children = new ArrayList<ProtocolElement>();

	protected void addChild(ProtocolElement child) {
		if (child != null) {
			children.add(child);
		}
	}

	protected void addChild(ProtocolElement[] parts) {
		if (parts != null) {
			for (ProtocolElement part : parts) {
				addChild(part);
			}
		}
	}

	protected void addElement(ProtocolElement child) {
		addChild(child);
	}

	protected void addElement(ProtocolElement[] parts) {
		addChild(parts);
	}

	/** The parts added so far, in XML order. */
	public List<ProtocolElement> getChildren() {
		return children;
	}

	@Override
	protected void appendContent(StringBuffer buf, Namespace defaultNamespace,
			Namespace[] declaredNamespaces, ProtocolVersion protocolVersion) {
		for (ProtocolElement child : children) {
			child.format(buf, defaultNamespace, declaredNamespaces, protocolVersion, this);
		}
	}
}

package com.dorrezo.hermes.engine.protocol.element;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The root element of a request document. {@link #appendXml} writes the XML declaration and the
 * root, which declares its own namespace as the default and a prefix for every other namespace
 * used below it (plus those {@link #getNamespaces()} names).
 */
public abstract class RequestElement extends CompositeElement {

	/** Further namespaces to declare on the root; none by default. */
	public Namespace[] getNamespaces() {
		return new Namespace[0];
	}

	public StringBuffer appendXml(StringBuffer buf, ProtocolVersion protocolVersion) {
		Namespace own = getNamespace();
		Set<Namespace> used = new LinkedHashSet<Namespace>();
		for (Namespace ns : getNamespaces()) {
			used.add(ns);
		}
		collect(this, used);
		used.remove(own);
		Namespace[] declared = used.toArray(new Namespace[used.size()]);

		buf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buf.append('<').append(getName()).append(" xmlns=\"").append(own.uri).append('"');
		for (Namespace ns : declared) {
			buf.append(" xmlns:").append(ns.prefix).append("=\"").append(ns.uri).append('"');
		}
		buf.append('>');
		appendContent(buf, own, declared, protocolVersion);
		buf.append("</").append(getName()).append('>');
		return buf;
	}

	private static void collect(ProtocolElement element, Set<Namespace> used) {
		used.add(element.getNamespace());
		if (element instanceof CompositeElement) {
			for (ProtocolElement child : ((CompositeElement) element).getChildren()) {
				collect(child, used);
			}
		}
	}

	@Override
	public String toString() {
		return appendXml(new StringBuffer(), ProtocolVersion.NEWEST).toString();
	}
}

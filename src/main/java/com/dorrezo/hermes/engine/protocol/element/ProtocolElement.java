package com.dorrezo.hermes.engine.protocol.element;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/**
 * Base of every ActiveSync element. An element knows its namespace and tag name and formats
 * itself as XML text; the request classes turn that text into WBXML.
 * <p>
 * The element packages name the same members differently: the namespace getter is
 * {@code getNamespace} or {@code getType}, the tag name {@code getName} or {@code getPolicyName},
 * the formatter {@code format}, {@code appendTo} or {@code write}. The aliases call each other, so
 * a subclass overrides whichever one its package uses and every caller reaches it.
 */
public abstract class ProtocolElement {

	public Namespace getNamespace() {
		return getType();
	}

	public Namespace getType() {
		return getNamespace();
	}

	protected String getName() {
		return getPolicyName();
	}

	protected String getPolicyName() {
		return getName();
	}

	/**
	 * Appends this element to buf.
	 *
	 * @param defaultNamespace the XML default namespace in force (the request root's)
	 * @param declaredNamespaces the namespaces declared with prefixes at the root
	 * @param protocolVersion the version the request is written for
	 * @param context the composite element whose children are being written
	 */
	public StringBuffer format(StringBuffer buf, Namespace defaultNamespace,
			Namespace[] declaredNamespaces, ProtocolVersion protocolVersion, FormatContext context) {
		return appendTo(buf, defaultNamespace, declaredNamespaces, protocolVersion, context);
	}

	public StringBuffer appendTo(StringBuffer buf, Namespace defaultNamespace,
			Namespace[] declaredNamespaces, ProtocolVersion protocolVersion, FormatContext context) {
		return write(buf, defaultNamespace, declaredNamespaces, protocolVersion, context);
	}

	/** Writes {@code <name>content</name>}, or {@code <name/>} when there is no content. */
	public StringBuffer write(StringBuffer buf, Namespace defaultNamespace,
			Namespace[] declaredNamespaces, ProtocolVersion protocolVersion, FormatContext context) {
		int start = buf.length();
		openTag(buf, defaultNamespace, declaredNamespaces);
		int contentStart = buf.length();
		appendContent(buf, defaultNamespace, declaredNamespaces, protocolVersion);
		if (buf.length() == contentStart) {
			buf.setLength(start);
			buf.append('<').append(qualifiedName(defaultNamespace)).append("/>");
		} else {
			closeTag(buf, defaultNamespace);
		}
		return buf;
	}

	/** Appends the content between the tags; nothing by default. */
	protected void appendContent(StringBuffer buf, Namespace defaultNamespace,
			Namespace[] declaredNamespaces, ProtocolVersion protocolVersion) {
	}

	/** The tag name, with the namespace prefix unless this element is in defaultNamespace. */
	protected String qualifiedName(Namespace defaultNamespace) {
		Namespace ns = getNamespace();
		return ns == defaultNamespace || ns == null ? getName() : ns.prefix + ":" + getName();
	}

	protected void openTag(StringBuffer buf, Namespace defaultNamespace, Namespace[] declaredNamespaces) {
		buf.append('<').append(qualifiedName(defaultNamespace)).append('>');
	}

	protected void closeTag(StringBuffer buf, Namespace defaultNamespace) {
		buf.append("</").append(qualifiedName(defaultNamespace)).append('>');
	}

	protected void writeStartTag(StringBuffer buf, Namespace defaultNamespace, Namespace[] declaredNamespaces) {
		openTag(buf, defaultNamespace, declaredNamespaces);
	}

	protected void writeEndTag(StringBuffer buf, Namespace defaultNamespace) {
		closeTag(buf, defaultNamespace);
	}

	/** Escapes text for XML content. */
	protected static String escape(String text) {
		StringBuilder sb = null;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String rep = c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : null;
			if (rep != null) {
				if (sb == null) {
					sb = new StringBuilder(text.length() + 16).append(text, 0, i);
				}
				sb.append(rep);
			} else if (sb != null) {
				sb.append(c);
			}
		}
		return sb != null ? sb.toString() : text;
	}

	/** The text of a parsed leaf element: its first child, or "" when it has none. */
	protected static String textOf(org.kxml2.kdom.Element node) {
		return node.getChildCount() > 0 && node.getChild(0) instanceof String ? (String) node.getChild(0) : "";
	}

	/** The element formatted as XML (in its own namespace, newest protocol version); for logs. */
	@Override
	public String toString() {
		return format(new StringBuffer(), getNamespace(), new Namespace[0], ProtocolVersion.NEWEST, null).toString();
	}
}

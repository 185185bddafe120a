package com.dorrezo.hermes.engine.protocol.element;

/**
 * A text element whose namespace and tag are given at construction; used for the simple parts of
 * composite records (e.g. the Recurrence_Type of a Recurrence) that need no class of their own.
 */
public final class TextElement extends StringElement {

	private final Namespace namespace;
	private final String name;

	public TextElement(Namespace namespace, String name, String value) {
		super(value);
		this.namespace = namespace;
		this.name = name;
	}

	/** Null for a null value. */
	public static TextElement of(Namespace namespace, String name, String value) {
		return value != null ? new TextElement(namespace, name, value) : null;
	}

	/** The element's text, keeping the parsed element's own tag. */
	public static TextElement parse(Namespace namespace, org.kxml2.kdom.Element node) {
		return new TextElement(namespace, node.getName(), textOf(node));
	}

	@Override
	public Namespace getNamespace() {
		return namespace;
	}

	@Override
	public String getName() {
		return name;
	}
}

package com.dorrezo.hermes.engine.protocol.element;

/**
 * A numeric element whose namespace and tag are given at construction; used for coded parts of
 * records (e.g. an attachment's IsInline) that need no class of their own.
 */
public final class CodeElement extends CodedStatus {

	private final Namespace namespace;
	private final String name;

	public CodeElement(Namespace namespace, String name, int code) {
		super(code, null);
		this.namespace = namespace;
		this.name = name;
	}

	/** Null for null or non-numeric text. */
	public static CodeElement of(Namespace namespace, String name, String value) {
		try {
			return value != null ? new CodeElement(namespace, name, Integer.parseInt(value.trim())) : null;
		} catch (NumberFormatException e) {
			System.err.println("Invalid " + name + ": " + value);
			return null;
		}
	}

	/** The parsed element's number under its own tag; null when its text is no number. */
	public static CodeElement parse(Namespace namespace, org.kxml2.kdom.Element node) {
		return of(namespace, node.getName(), textOf(node));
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

package com.dorrezo.hermes.engine.protocol.element;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/** An element holding a decimal number. */
public abstract class IntElement extends ProtocolElement {

	private final int value;

	protected IntElement(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}

	public String getValue() {
		return Integer.toString(value);
	}

	public String stringValue() {
		return getValue();
	}

	public String getText() {
		return getValue();
	}

	@Override
	protected void appendContent(StringBuffer buf, Namespace defaultNamespace,
			Namespace[] declaredNamespaces, ProtocolVersion protocolVersion) {
		buf.append(value);
	}
}

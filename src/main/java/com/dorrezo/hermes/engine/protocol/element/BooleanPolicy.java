package com.dorrezo.hermes.engine.protocol.element;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/** An element holding a boolean, written as 1 or 0. */
public abstract class BooleanPolicy extends ProtocolElement {

	protected final boolean value;

	protected BooleanPolicy(boolean value) {
		this.value = value;
	}

	public boolean booleanValue() {
		return value;
	}

	public int getValue() {
		return value ? 1 : 0;
	}

	public String stringValue() {
		return value ? "1" : "0";
	}

	public String getText() {
		return stringValue();
	}

	@Override
	protected void appendContent(StringBuffer buf, Namespace defaultNamespace,
			Namespace[] declaredNamespaces, ProtocolVersion protocolVersion) {
		buf.append(value ? '1' : '0');
	}
}

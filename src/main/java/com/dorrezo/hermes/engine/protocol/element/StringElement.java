package com.dorrezo.hermes.engine.protocol.element;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/** An element holding text. A null value writes an empty element. */
public abstract class StringElement extends ProtocolElement {

	private final String value;

	protected StringElement(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String stringValue() {
		return value;
	}

	public String getText() {
		return value;
	}

	@Override
	protected void appendContent(StringBuffer buf, Namespace defaultNamespace,
			Namespace[] declaredNamespaces, ProtocolVersion protocolVersion) {
		if (value != null) {
			buf.append(escape(value));
		}
	}
}

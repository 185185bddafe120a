package com.dorrezo.hermes.engine.protocol.element;

import com.dorrezo.hermes.engine.protocol.ProtocolVersion;

/**
 * An element holding a numeric code with a description (statuses and enumerated values).
 * Subclasses keep one shared instance per known code, so callers compare with ==.
 */
public abstract class CodedStatus extends ProtocolElement {

	private final int code;
	private final String description;

	protected CodedStatus(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public int intValue() {
		return code;
	}

	public int getValue() {
		return code;
	}

	public int getResultCode() {
		return code;
	}

	public int getStatusCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String stringValue() {
		return Integer.toString(code);
	}

	public String getText() {
		return Integer.toString(code);
	}

	@Override
	protected void appendContent(StringBuffer buf, Namespace defaultNamespace,
			Namespace[] declaredNamespaces, ProtocolVersion protocolVersion) {
		buf.append(code);
	}
}

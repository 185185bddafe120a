package com.dorrezo.hermes.engine.protocol.element;

/** An element without content, whose presence is its meaning; written as {@code <name/>}. */
public abstract class EmptyElement extends ProtocolElement {

	protected EmptyElement() {
	}

	/** "true": the flag the element stands for is set. */
	public String getValue() {
		return "true";
	}
}

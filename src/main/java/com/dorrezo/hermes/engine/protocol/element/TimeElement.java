package com.dorrezo.hermes.engine.protocol.element;

/** A date-time text element, e.g. "2010-03-01T12:00:00.000Z". */
public abstract class TimeElement extends StringElement {

	protected TimeElement(String value) {
		super(value);
	}
}

package com.dorrezo.hermes.engine.protocol;

/**
 * The parsed response has no body or no root element.
 */
public class RecipientWatcher extends RuntimeException {

	public RecipientWatcher(String message) {
		super(message);
	}
}

package com.dorrezo.hermes.engine.protocol;

/**
 * A plain XML response (Autodiscover) could not be parsed, or a reply lacks a part the caller
 * needs.
 */
public class EngineException extends RuntimeException {

	public EngineException(String message) {
		super(message);
	}

	public EngineException(Throwable cause) {
		super(cause);
	}
}

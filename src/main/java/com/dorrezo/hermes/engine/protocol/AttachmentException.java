package com.dorrezo.hermes.engine.protocol;

/**
 * A downloaded attachment could not be found or stored.
 */
public class AttachmentException extends RuntimeException {

	public AttachmentException(String message) {
		super(message);
	}
}

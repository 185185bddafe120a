package com.dorrezo.hermes.engine.protocol;

/**
 * The server's protocol version is not supported.
 */
public class VersionMismatchException extends RuntimeException {

	public VersionMismatchException(String message) {
		super(message);
	}
}

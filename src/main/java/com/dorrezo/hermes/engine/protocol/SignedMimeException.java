package com.dorrezo.hermes.engine.protocol;

/**
 * The fetched signed/encrypted MIME message could not be stored.
 */
public class SignedMimeException extends RuntimeException {

	public SignedMimeException(String message) {
		super(message);
	}
}

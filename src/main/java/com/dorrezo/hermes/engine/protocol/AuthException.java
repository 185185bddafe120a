package com.dorrezo.hermes.engine.protocol;

/**
 * The account's credentials or stored settings are not accepted.
 */
public class AuthException extends RuntimeException {

	public AuthException(String message) {
		super(message);
	}
}

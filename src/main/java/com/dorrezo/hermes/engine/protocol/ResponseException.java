package com.dorrezo.hermes.engine.protocol;

/**
 * A response lacks a part the caller needs (empty body, missing status).
 */
public class ResponseException extends RuntimeException {

	public ResponseException(String message) {
		super(message);
	}
}

package com.dorrezo.hermes.engine.protocol.http;

public class RequestAbortedException extends RuntimeException {

	/**
	 * Constructor for RequestAbortedException.
	 * 
	 * @param message
	 */
	public RequestAbortedException(String message) {
		super(message);
	}

	/**
	 * Constructor for RequestAbortedException.
	 * 
	 * @param message
	 * @param cause
	 */
	public RequestAbortedException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for RequestAbortedException.
	 * 
	 * @param cause
	 */
	public RequestAbortedException(Throwable cause) {
		super(cause);
	}
}

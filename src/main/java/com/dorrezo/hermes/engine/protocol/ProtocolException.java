package com.dorrezo.hermes.engine.protocol;

/**
 * Failure while a request body is built or a response body is parsed. Unchecked, because
 * responses raise it from constructors that declare nothing. The code defaults to 1; code 0
 * marks an OutOfMemoryError, which callers turn into out-of-memory handling.
 */
public class ProtocolException extends RuntimeException {

	private int code = 1;

	public ProtocolException(String message) {
		super(message);
	}

	public ProtocolException(Throwable cause) {
		super(cause);
	}

	public ProtocolException(String message, int code) {
		super(message);
		this.code = code;
	}

	public ProtocolException(Throwable cause, int code) {
		super(cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getErrorCode() {
		return code;
	}
}

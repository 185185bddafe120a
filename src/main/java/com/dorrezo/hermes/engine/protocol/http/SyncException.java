/*
 * Unchecked exception that the connection code uses to wrap setup and transport failures. It
 * carries an integer error code, which is 1 unless the cause-and-code constructor sets another
 * value.
 */
package com.dorrezo.hermes.engine.protocol.http;

public class SyncException extends RuntimeException {

	private int errorCode = 1;
	
	public SyncException(String message) {
		super(message);
	}

	public SyncException(String message,
			Throwable cause) {
		super(message, cause);
	}

	public SyncException(Throwable cause) {
		super(cause);
	}

	/** Creates the exception with an error code */
	public SyncException(Throwable cause, int errorCode) {
		super(cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}

package com.dorrezo.hermes.mdm.crypto;

/**
 * An exception thrown when encoded data cannot be decoded.
 */
public class DecodeException extends Exception {
	public DecodeException() {
		super();
	}

	/**
	 * Create a new <code>DecodeException</code> with the specified message.
	 * 
	 * @param msg
	 *            the message describing the failure.
	 */
	public DecodeException(String msg) {
		super(msg);
	}
}

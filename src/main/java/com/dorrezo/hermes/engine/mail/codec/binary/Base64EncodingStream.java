package com.dorrezo.hermes.engine.mail.codec.binary;

import org.apache.commons.codec.binary.Base64OutputStream;

import java.io.OutputStream;

/**
 * Base64-encodes what is written to it (MIME lines of 76 characters); close() writes the last
 * quantum.
 */
public class Base64EncodingStream extends Base64OutputStream {

	public Base64EncodingStream(OutputStream out) {
		super(out);
	}
}

package com.dorrezo.hermes.engine.protocol.parser;

import com.dorrezo.hermes.engine.protocol.ProtocolException;

/**
 * A streamed response could not be parsed.
 */
public class ResponseParseException extends ProtocolException {

	public ResponseParseException(String message) {
		super(message);
	}
}

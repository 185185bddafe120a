package com.dorrezo.hermes.engine.eas;

import com.dorrezo.hermes.engine.protocol.ProtocolException;

/**
 * A Provision or Settings reply lacks a part the caller needs; the code carries the reply's
 * status where there is one.
 */
public class ServiceException extends ProtocolException {

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, int code) {
		super(message, code);
	}
}

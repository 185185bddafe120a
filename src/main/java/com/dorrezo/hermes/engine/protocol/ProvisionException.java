package com.dorrezo.hermes.engine.protocol;

/**
 * The server asks for provisioning (HTTP 403/449 or status 140-144). Unchecked: callers catch it around executeWithDefaults(), which declares nothing.
 */
public class ProvisionException extends RuntimeException {

	public ProvisionException(String message) {
		super(message);
	}
}

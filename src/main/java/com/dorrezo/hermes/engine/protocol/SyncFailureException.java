package com.dorrezo.hermes.engine.protocol;

/**
 * A request could not be completed, e.g. provisioning before a retry failed.
 */
public class SyncFailureException extends RuntimeException {

	public SyncFailureException(String message) {
		super(message);
	}
}

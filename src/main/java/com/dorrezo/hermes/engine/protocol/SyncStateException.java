package com.dorrezo.hermes.engine.protocol;

/**
 * A fetch reply does not match the local sync state.
 */
public class SyncStateException extends RuntimeException {

	public SyncStateException(String message) {
		super(message);
	}
}

package com.dorrezo.hermes.engine.protocol;

/**
 * A Settings or Search response lacks a part the caller needs.
 */
public class SettingsException extends RuntimeException {

	public SettingsException(String message) {
		super(message);
	}
}

/*
 * Checked exception signalling that external storage is not ready, with a fixed message.
 */
package com.dorrezo.hermes.engine;

public class ExternalStorageNotReadyException extends Exception {

	public ExternalStorageNotReadyException() {
		super("External storage is not ready.");
	}

}

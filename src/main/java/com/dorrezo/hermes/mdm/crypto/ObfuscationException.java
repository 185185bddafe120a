package com.dorrezo.hermes.mdm.crypto;

/** A general Exception used to signal MDM obfuscation-related errors */
public class ObfuscationException extends Exception {
	
	public ObfuscationException() {
		super();
	}

	public ObfuscationException(String msg) {
		super(msg);
	}
}

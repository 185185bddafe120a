package com.dorrezo.hermes.smime;

/**
 * Thrown by CertStore when a stored certificate is missing or cannot be parsed.
 */
public class CertException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertException() {
		super();
	}
}

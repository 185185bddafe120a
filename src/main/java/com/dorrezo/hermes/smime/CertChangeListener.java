/*
 * Callback for certificate add and remove events, keyed by certificate name.
 */
package com.dorrezo.hermes.smime;

public interface CertChangeListener {

	public abstract void onCertAdded(String certName);

	public abstract void onCertRemoved(String certName);
	
}

/*
 * Single shared trust manager; create overwrites its host and context, so every holder sees the
 * values from the latest call. Client checks go straight to the system default trust manager in
 * TrustStore. Server checks first record the chain in TrustStore, then try the default trust
 * manager, and when that fails they check only the leaf certificate against the app's local key
 * store.
 */
package com.dorrezo.hermes.engine.protocol.http;

import android.content.Context;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that checks against the default trust manager and
 * falls back to the local key store for the leaf certificate.
 */
class DelegatingTrustManager implements X509TrustManager {
	private static DelegatingTrustManager instance;

	private String host;

	private Context context;

	private DelegatingTrustManager() {
	}

	public static X509TrustManager create(Context context, String host) {
		if (instance == null) {
			instance = new DelegatingTrustManager();
		}
		instance.host = host;
		instance.context = context;
		return instance;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
	throws CertificateException {
		if (TrustStore.defaultTrustManager == null){
			throw new CertificateException("Default trust manager was not found.");
		} 
		TrustStore.defaultTrustManager.checkClientTrusted(chain, authType);   
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) 
	throws CertificateException {
		// The chain is recorded before any check, so it can still be saved through
		// TrustStore.restoreCertificates after validation has failed.
		TrustStore.setServerCertificates(context, chain);
		try {
			if (TrustStore.defaultTrustManager == null){
				throw new CertificateException("Default trust manager was not found.");
			} 
			TrustStore.defaultTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException ce) {
			// Only chain[0] is passed, so a server certificate added earlier through
			// addCertificates is accepted whatever its issuers are.
			TrustStore.keyStoreTrustManager.checkServerTrusted(new X509Certificate[]{chain[0]},authType);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Returns null when the default trust manager could not be built.
		return (TrustStore.defaultTrustManager != null) ? TrustStore.defaultTrustManager.getAcceptedIssuers() : null;
	}
}

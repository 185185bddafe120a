package com.dorrezo.hermes.engine.protocol.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** 
 * Trust manager that accepts all certificates and reports no accepted issuers.
 */
class NullIssuerTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(
    	X509Certificate[] chain,
    	String authType) {
    }

    @Override
    public void checkServerTrusted(
	    X509Certificate[] chain,
	    String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}

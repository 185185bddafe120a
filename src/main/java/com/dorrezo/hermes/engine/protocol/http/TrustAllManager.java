/*
 * X509TrustManager whose client and server checks return without examining the chain, so no
 * certificate is ever rejected. getAcceptedIssuers returns a shared zero-length array instead of
 * null.
 */
package com.dorrezo.hermes.engine.protocol.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;

public class TrustAllManager implements X509TrustManager {

    protected final static Log logger = LogFactory.getLog(TrustAllManager.class);

    private final static X509Certificate[] noCertificates = new X509Certificate[0];

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {}

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return noCertificates;
    }
    
}

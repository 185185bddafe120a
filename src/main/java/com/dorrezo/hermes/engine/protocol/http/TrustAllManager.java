package com.dorrezo.hermes.engine.protocol.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.a.b.a;
import org.apache.a.b.b;

public class TrustAllManager implements X509TrustManager {

    protected final static b logger = a.a(TrustAllManager.class);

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

/*
 * Adapts a JSSE TLS context to Apache HttpClient's LayeredSocketFactory. Sockets are created or
 * layered by the context, which gets the client key managers when enabled and a trust manager
 * chosen by TrustStore. Connecting and the isSecure check go to Apache's SSLSocketFactory,
 * configured with the allow-all hostname verifier.
 */
package com.dorrezo.hermes.engine.protocol.http;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * Provides sockets by using TLS or SSL via SSL layer
 */
public class CustomSslSocketFactory implements LayeredSocketFactory {

	private static final String TAG = CustomSslSocketFactory.class.getSimpleName();

	private SSLSocketFactory sslSocketFactory;
	private org.apache.http.conn.ssl.SSLSocketFactory apacheSocketFactory;

	public CustomSslSocketFactory(Context context, String host, boolean trustCertificates, boolean enableClientCert)
	throws KeyManagementException, NoSuchAlgorithmException {

		// Get the specific SSL context.
		// Initialize the SSL context for the specific host.
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// With client certificates disabled, or when no certificate is loaded, null key managers
		// make SSLContext use the provider's default. trustCertificates true selects the checking
		// DelegatingTrustManager, and false selects the trust-all manager.
		sslContext.init(enableClientCert ? ClientCertManager.getInstance().getKeyManagers(context) : null,
				new TrustManager[] { TrustStore.getTrustManager(context, host, trustCertificates) },
				new SecureRandom());

		// Get the SSL socket factory from the specific SSL context.
		this.sslSocketFactory = sslContext.getSocketFactory();

		// Apache socket factory used for connecting sockets.
		this.apacheSocketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
		// Hostname checks during connectSocket use this allow-all verifier, not
		// AllowAllHostnameVerifier.
		this.apacheSocketFactory.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) 
	throws IOException {
		// Wraps an already connected socket, for example one through a proxy, in TLS from the
		// custom context.
		return this.sslSocketFactory.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
	throws IOException {
		// Connecting goes through Apache's factory, which applies its connection parameters and
		// its hostname verifier.
		return this.apacheSocketFactory.connectSocket(socket, host, port, localAddress, localPort, params);
	}

	@Override
	public Socket createSocket() throws IOException {
		return this.sslSocketFactory.createSocket();
	}

	@Override
	public boolean isSecure(Socket socket) {
		return this.apacheSocketFactory.isSecure(socket);
	}
}

/*
 * HostnameVerifier whose verify accepts every hostname and session by returning true without
 * inspecting them.
 */
package com.dorrezo.hermes.engine.protocol.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Simply returns true.
		return true;
	}
}

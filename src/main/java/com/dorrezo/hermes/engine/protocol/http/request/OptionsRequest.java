package com.dorrezo.hermes.engine.protocol.http.request;

import com.dorrezo.hermes.engine.protocol.Endpoint;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpOptions;

/**
 * HTTP OPTIONS on the endpoint, which tells the protocol versions and commands the server
 * supports.
 */
public class OptionsRequest extends HttpOptions {

	private final String host;

	public OptionsRequest(String host, String userAgent, String basicAuth) {
		this.host = host;
		setURI(URI.create(Endpoint.path));
		if (userAgent != null) {
			setHeader("User-Agent", userAgent);
		}
		if (basicAuth != null) {
			setHeader("Authorization", "Basic " + basicAuth);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(host).append(' ').append(getRequestLine());
		sb.append("\r\n");
		for (Header h : getAllHeaders()) {
			sb.append(h);
			sb.append("\r\n");
		}
		return sb.toString();
	}
}

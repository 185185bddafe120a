/*
 * Base for every response type. The constructor copies the status line, headers and entity from
 * the raw HttpResponse and rejects any status other than 200. Subclasses supply getBody and their
 * command type. toString renders the status line, the headers, a blank line and then the body, in
 * HTTP message layout.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.http.SyncException;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHttpResponse;

/**
 * HTTP 응답 메시지를 위한 VO 클래스
 */
public abstract class HermesResponse extends BasicHttpResponse {

	protected static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(HermesResponse.class);

	protected final HttpEntity entity;

	@SneakyThrows
	public HermesResponse(final HttpResponse httpResponse) {
		super(httpResponse.getStatusLine());
		setHeaders(httpResponse.getAllHeaders());
		// The entity is kept in a final field as well as set on the message, so subclasses read it
		// directly through entity.
		this.entity = httpResponse.getEntity();
		setEntity(entity);
		final int statusCode = getStatusLine().getStatusCode();
		switch (statusCode) {
			case HttpStatus.SC_OK: {
				break;
			}
			default: {
				// SneakyThrows lets this checked HttpResponseException leave the constructor
				// undeclared. For example, a 401 throws with code 401 and its reason phrase, and
				// no response object is created.
				throw new HttpResponseException(statusCode, getStatusLine().getReasonPhrase());
			}
		}
	}

	public abstract String getBody();

	public CommandType getCommandType() {
		// Null unless a subclass overrides it.
		return null;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append(getStatusLine());
		sb.append("\r\n");
		for (final Header h : getAllHeaders()) {
			sb.append(h);
			sb.append("\r\n");
		}
		// A failure to read the body drops only the body; the status line and headers already
		// appended stay in the output.
		try {
			sb.append("\r\n");
			sb.append(getBody());
		} catch (final SyncException | OutOfMemoryError e) {
			// the body is left out when it cannot be read
		}
		return sb.toString();
	}

}

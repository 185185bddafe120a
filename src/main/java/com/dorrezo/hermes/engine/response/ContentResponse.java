/*
 * Base for replies whose payload stays in the HTTP entity as a stream instead of being read up
 * front. The constructor copies all headers, so content type and encoding can fall back to them
 * when the entity lacks them.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.http.SyncException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Base class for content response.
 */
abstract class ContentResponse extends HermesResponse {
	protected static final Log LOG4 = LogFactory.getLog(ContentResponse.class);

	public ContentResponse(HttpResponse response) {
		super(response);

		setHeaders(response.getAllHeaders());
	}

	public InputStream getContentStream() {
		try {
			// A missing entity gives null; stream failures are rethrown unchecked as
			// SyncException.
			return (entity != null) ? entity.getContent() : null;
		} catch (IllegalStateException exc) {
			throw new SyncException(exc);
		} catch (IOException exc) {
			throw new SyncException(exc);
		}
	}

	public long getContentLength() {
		// A missing entity counts as length 0; an unknown length, which HttpEntity reports as
		// negative, passes through.
		return (entity != null) ? entity.getContentLength() : 0;
	}

	public String getContentEncoding() {
		String result;

		// The entity's own value wins, then the last matching response header, else null.
		if ((entity != null) && (entity.getContentEncoding() != null)) {
			result = entity.getContentEncoding().getValue();
		} else {
			Header header = getLastHeader("Content-Encoding");
			result = (header != null) ? header.getValue() : null;
		}

		return result;
	}

	public String getContentType() {
		String result;

		if ((entity != null) && (entity.getContentType() != null)) {
			result = entity.getContentType().getValue();
		} else {
			Header header = getLastHeader("Content-Type");
			result = (header != null) ? header.getValue() : null;
		}

		return result;
	}

	@Override
	public String getBody() {
		return String.format(Locale.ENGLISH, "Content-Type: %s, Content-Length: %d", getContentType(), getContentLength());
	}
}

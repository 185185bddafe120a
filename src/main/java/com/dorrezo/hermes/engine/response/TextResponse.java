/*
 * Base for replies whose whole body is read into a string during construction, after the headers
 * are copied; getBody returns that string, which stays null for a missing entity or a zero length.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.http.SyncException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;

/**
 * Base class for responses that have string content.
 */
abstract class TextResponse extends HermesResponse {
	protected static final Log LOG2 = LogFactory.getLog(TextResponse.class);

	protected String body = null;

	public TextResponse(HttpResponse response) {
		super(response);


		setHeaders(response.getAllHeaders());

		if (entity != null) {
			try {
				// An unknown length, reported as negative, is still read.
				if (entity.getContentLength() != 0) {
					try {
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						entity.writeTo(outStream);

						this.body = new String(outStream.toByteArray());
					} catch (IOException exc) {
						throw new SyncException(exc);
					}
				}
			} finally {
				// Runs even when writeTo fails, so the entity content is finished off either way.
				try {
					entity.consumeContent();
				} catch (IOException exc) {
					//Can safely ignore this exception.
				}
			}
		}
	}

	@Override
	public String getBody() {
		return body;
	}
}

/*
 * Package-private base for responses whose getBody returns null unless a subclass overrides it, so
 * HermesResponse.toString ends with the text null after the headers.
 */
package com.dorrezo.hermes.engine.response;

import org.apache.http.HttpResponse;

abstract class TextBodyResponse extends HermesResponse {

	protected static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(TextBodyResponse.class);

	public TextBodyResponse(final HttpResponse httpResponse) {
		super(httpResponse);
	}

	@Override
	public String getBody() {
		return null;
	}

}

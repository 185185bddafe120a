package com.dorrezo.hermes.engine.response;

import org.apache.http.HttpResponse;

abstract class TextBodyResponse extends HermesResponse {

	protected static final org.apache.a.b.b LOG = org.apache.a.b.a.a(TextBodyResponse.class);

	public TextBodyResponse(final HttpResponse httpResponse) {
		super(httpResponse);
	}

	/**
	 * This is always null, so the base toString prints the text "null" as the body.
	 */
	@Override
	public String getBody() {
		return null;
	}

}

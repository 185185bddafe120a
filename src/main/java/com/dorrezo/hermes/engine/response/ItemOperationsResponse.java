/*
 * Parses an ITEM_OPERATIONS reply with ItemOperationsParser during construction, passing the
 * Android Context and the file reference sent with the request. The body is gunzipped when the
 * encoding is exactly "gzip". A false parse(), an IOException or an OutOfMemoryError becomes a
 * ProtocolException thrown through SneakyThrows. Once parsing has been tried, the entity is
 * consumed and any error while consuming is ignored.
 */
package com.dorrezo.hermes.engine.response;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.parser.ItemOperationsParser;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;

public class ItemOperationsResponse extends ContentResponse {
	public static final CommandType TYPE = CommandType.ITEM_OPERATIONS;
	private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(ItemOperationsResponse.class);

	private ItemOperationsParser data;

	@SneakyThrows
	public ItemOperationsResponse(final HttpResponse httpResponse, final Context context, final String fileReference) {
		super(httpResponse);
		// An empty body skips parsing and leaves data null, so getFileReference needs a non-empty
		// response; getStatus then gives 0.
		if (0 == getContentLength()) {
			return;
		}
		try {
			if ("gzip".equals(getContentEncoding())) {
				this.data = new ItemOperationsParser(context, fileReference, new GZIPInputStream(entity.getContent()));
			} else {
				this.data = new ItemOperationsParser(context, fileReference, entity.getContent());
			}
			// A parser that reads without an exception but reports false still fails the whole
			// construction.
			if (!data.parse()) {
				throw new ProtocolException("parse fail");
			}
		} catch (final IOException e) {
			throw new ProtocolException(e);
		} catch (OutOfMemoryError e) {
			throw new ProtocolException(e);
		} finally {
			try {
				if (null != entity) {
					// Releases the body stream whether parsing passed or failed.
					entity.consumeContent();
				}
			} catch (final Exception e) {
			}
		}
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

	public String getFileReference() {
		return data.getFileReference();
	}

	public int getStatus() {
		// 0 is returned both for an empty body and for a parsed status of 0.
		return data == null ? 0 : data.getStatus();
	}
}

/*
 * Parses a SYNC reply for one collection id with ItemSyncParser inside the constructor, gunzipping
 * first when the encoding is "gzip", and exposes the sync key and status it read. Empty bodies
 * skip parsing, leaving getSyncKey null and getStatus 0. Parse failures, IOException and
 * OutOfMemoryError surface as ProtocolException.
 */
package com.dorrezo.hermes.engine.response;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.parser.ItemSyncParser;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;

public class ItemSyncResponse extends ContentResponse {
	public static final CommandType TYPE = CommandType.SYNC;

	private ItemSyncParser data;

	@SneakyThrows
	public ItemSyncResponse(final HttpResponse httpResponse, final Context context, final String collectionId) {
		super(httpResponse);
		// With zero content length nothing is parsed and the entity is left unconsumed.
		if (0 == getContentLength()) {
			return;
		}
		try {
			if ("gzip".equals(getContentEncoding())) {
				this.data = new ItemSyncParser(context, collectionId, new GZIPInputStream(entity.getContent()));
			} else {
				this.data = new ItemSyncParser(context, collectionId, entity.getContent());
			}
			if (!data.parse()) {
				throw new ProtocolException("parse fail");
			}
		} catch (final IOException e) {
			throw new ProtocolException(e);
		} catch (OutOfMemoryError e) {
			throw new ProtocolException(e);
		} finally {
			// Errors from consuming the entity are dropped so they do not hide the
			// ProtocolException from the try block.
			try {
				if (null != entity) {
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

	public String getSyncKey() {
		return null == data ? null : data.getSyncKey();
	}

	public int getStatus() {
		return null == data ? 0 : data.getStatus();
	}

}

/*
 * Parses a SYNC reply with SyncParser in the constructor, using the Android Context, and exposes
 * what the parser read through delegating getters. Gzip bodies are unwrapped first. A false
 * parse(), an IOException or an OutOfMemoryError becomes a ProtocolException thrown through
 * SneakyThrows. The entity is then consumed, and any error while consuming is ignored.
 */
package com.dorrezo.hermes.engine.response;

import android.content.Context;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.parser.SyncParser;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;

public class SyncResponse extends ContentResponse {
	public static final CommandType TYPE = CommandType.SYNC;

	private SyncParser data;

	@SneakyThrows
	public SyncResponse(final HttpResponse httpResponse, final Context context) {
		super(httpResponse);
		// A zero-length body returns before parsing and leaves data null. The getters below need a
		// non-empty response, except getConflict, which then gives 0.
		if (0 == getContentLength()) {
			return;
		}
		try {
			if ("gzip".equals(getContentEncoding())) {
				// SyncParser takes the stream first and the Context second, the reverse of the
				// argument order used by the item parsers.
				this.data = new SyncParser(new GZIPInputStream(entity.getContent()), context);
			} else {
				this.data = new SyncParser(entity.getContent(), context);
			}
			if (!data.parse()) {
				// A parse that returns false is treated like an I/O error and aborts construction.
				throw new ProtocolException("parse fail");
			}
		} catch (final IOException e) {
			throw new ProtocolException(e);
		} catch (OutOfMemoryError e) {
			throw new ProtocolException(e);
		} finally {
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
		// Delegates straight to the parser with no null check; the value is whatever the parser
		// read from the body.
		return data.getSyncKey();
	}

	public int getWindowSize() {
		return data.getWindowSize();
	}

	public int getStatus() {
		return data.getStatus();
	}

	public boolean hasMoreAvailable() {
		return data.hasMoreAvailable();
	}

	public int getConflict() {
		return data == null ? 0 : data.getConflict();
	}

	public String getCollectionId() {
		return data.getCollectionId();
	}

	public int getClassType() {
		return data.getClassType();
	}

}

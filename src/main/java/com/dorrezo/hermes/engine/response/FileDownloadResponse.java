/*
 * Turns an ITEM_OPERATIONS reply that carries a file into a FileDownloadParser, parsing the whole
 * body inside the constructor. Getters then expose the file name, type, size and status, and each
 * one checks for null. A zero-length body skips parsing, so the getters fall back to null or 0 and
 * toString prints none. Once parsing has been tried, the entity is consumed whether it passed or
 * failed.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.ProtocolException;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.parser.FileDownloadParser;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;

public class FileDownloadResponse extends ContentResponse {
	public static final CommandType TYPE = CommandType.ITEM_OPERATIONS;

	private FileDownloadParser data;

	/**
	 * fileName is passed to FileDownloadParser along with the stream, gunzipped when the encoding
	 * is exactly "gzip". A false parse(), an IOException or an OutOfMemoryError is rethrown as
	 * ProtocolException.
	 */
	@SneakyThrows
	public FileDownloadResponse(String fileName, HttpResponse httpResponse) {
		super(httpResponse);
		// An empty body returns before the try block, so data stays null and the entity is not
		// consumed here.
		if (0 == getContentLength()) {
			return;
		}
		try {
			if ("gzip".equals(getContentEncoding())) {
				this.data = new FileDownloadParser(fileName, new GZIPInputStream(entity.getContent()));
			} else {
				this.data = new FileDownloadParser(fileName, entity.getContent());
			}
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
					// This runs after success or failure to release the body stream. Any error
					// from releasing it is swallowed, so it cannot replace a ProtocolException
					// that is already being thrown.
					entity.consumeContent();
				}
			} catch (final Exception e) {
			}
		}
	}

	@Override
	public String toString() {
		String fileName = getFileName();
		// Example: with data null, both values print as none, giving "download file : none\nfile
		// type : none".
		fileName = fileName == null ? "none" : fileName;
		String fileType = getFileType();
		fileType = fileType == null ? "none" : fileType;
		return "download file : " + fileName + "\nfile type : " + fileType;
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

	public String getFileName() {
		return data == null ? null : data.getFileName();
	}

	public String getFileType() {
		return data == null ? null : data.getFileType();
	}

	public int getFileSize() {
		// 0 stands both for an empty body and for a parsed size of 0.
		return data == null ? 0 : data.getFileSize();
	}

	public int getStatus() {
		return data == null ? 0 : data.getStatus();
	}

}

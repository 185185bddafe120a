package com.dorrezo.hermes.engine.protocol.wbxml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a WBXML document straight into a file, tag by tag. Tags are given as ids
 * ({@code codePage * 64 + token}, e.g. 1350 = ComposeMail SmartForward); the header is written on
 * construction, and {@link #finish()} closes what is still open and the file.
 */
public class WbxmlBuilder {

	private final OutputStream out;
	private int page;
	private int depth;

	public WbxmlBuilder(File file) throws IOException {
		out = new BufferedOutputStream(new FileOutputStream(file));
		out.write(0x03);
		out.write(0x01);
		out.write(0x6A);
		out.write(0x00);
	}

	private void writeTag(int tagId, boolean withContent) throws IOException {
		int tagPage = tagId / 64;
		if (tagPage != page) {
			out.write(WbxmlSerializer.SWITCH_PAGE);
			out.write(tagPage);
			page = tagPage;
		}
		out.write((tagId % 64) | (withContent ? WbxmlSerializer.CONTENT : 0));
	}

	/** Opens an element that gets content; close it with {@link #endTag()}. */
	public WbxmlBuilder startTag(int tagId) throws IOException {
		writeTag(tagId, true);
		depth++;
		return this;
	}

	public WbxmlBuilder endTag() throws IOException {
		out.write(WbxmlSerializer.END);
		depth--;
		return this;
	}

	/** A text element; nothing at all when value is null. */
	public WbxmlBuilder textTag(int tagId, String value) throws IOException {
		if (value != null) {
			writeTag(tagId, true);
			out.write(WbxmlSerializer.STR_I);
			out.write(value.getBytes("UTF-8"));
			out.write(0);
			out.write(WbxmlSerializer.END);
		}
		return this;
	}

	public WbxmlBuilder emptyTag(int tagId) throws IOException {
		writeTag(tagId, false);
		return this;
	}

	/** An element whose content is the file's bytes, as OPAQUE data. */
	public WbxmlBuilder fileTag(int tagId, File file) throws IOException {
		writeTag(tagId, true);
		out.write(WbxmlSerializer.OPAQUE);
		WbxmlSerializer.writeInt(out, (int) file.length());
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		out.write(WbxmlSerializer.END);
		return this;
	}

	public void finish() throws IOException {
		while (depth > 0) {
			endTag();
		}
		out.close();
	}
}

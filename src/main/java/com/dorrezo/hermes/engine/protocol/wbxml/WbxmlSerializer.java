package com.dorrezo.hermes.engine.protocol.wbxml;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * An XmlSerializer that writes ActiveSync WBXML (version 1.3, UTF-8, no string table). Each tag is
 * looked up by its namespace URI and name in {@link CodePages}, so a kDOM tree parsed from the XML
 * form of a request (namespace-aware) writes straight to WBXML. A tag without namespace is looked up
 * on the current page first, then on every page. Text is written inline (STR_I).
 */
public class WbxmlSerializer implements XmlSerializer {

	static final int SWITCH_PAGE = 0x00;
	static final int END = 0x01;
	static final int STR_I = 0x03;
	static final int OPAQUE = 0xC3;
	static final int CONTENT = 0x40;

	private OutputStream out;
	private int page;
	private int depth;
	/** A start tag not written yet: whether it gets the content bit is known at the next event. */
	private String pendingNamespace;
	private String pendingName;
	/** Text not written yet: adjacent text (e.g. split at entity references) goes out as one string. */
	private final StringBuilder pendingText = new StringBuilder();

	@Override
	public void setOutput(OutputStream os, String encoding) {
		out = os;
		page = 0;
		depth = 0;
		pendingName = null;
		pendingText.setLength(0);
	}

	@Override
	public void setOutput(Writer writer) {
		throw new UnsupportedOperationException("WBXML is written to an OutputStream");
	}

	@Override
	public void startDocument(String encoding, Boolean standalone) throws IOException {
		out.write(0x03); // WBXML 1.3
		out.write(0x01); // unknown public identifier
		out.write(0x6A); // UTF-8
		out.write(0x00); // empty string table
	}

	@Override
	public void endDocument() throws IOException {
		flushText();
		while (depth > 0) {
			endTag(null, null);
		}
		out.flush();
	}

	@Override
	public XmlSerializer startTag(String namespace, String name) throws IOException {
		flushText();
		flushPending(true);
		pendingNamespace = namespace;
		pendingName = name;
		depth++;
		return this;
	}

	@Override
	public XmlSerializer endTag(String namespace, String name) throws IOException {
		flushText();
		if (pendingName != null) {
			flushPending(false);
		} else {
			out.write(END);
		}
		depth--;
		return this;
	}

	@Override
	public XmlSerializer text(String text) throws IOException {
		if (text != null && text.length() > 0) {
			flushPending(true);
			pendingText.append(text);
		}
		return this;
	}

	private void flushText() throws IOException {
		if (pendingText.length() > 0) {
			out.write(STR_I);
			out.write(pendingText.toString().getBytes("UTF-8"));
			out.write(0);
			pendingText.setLength(0);
		}
	}

	@Override
	public XmlSerializer text(char[] buf, int start, int len) throws IOException {
		return text(new String(buf, start, len));
	}

	/** Writes data as an OPAQUE block inside the current element. */
	public XmlSerializer opaque(byte[] data) throws IOException {
		flushPending(true);
		flushText();
		out.write(OPAQUE);
		writeInt(out, data.length);
		out.write(data);
		return this;
	}

	@Override
	public void cdsect(String text) throws IOException {
		text(text);
	}

	@Override
	public void entityRef(String text) throws IOException {
		text("&" + text + ";");
	}

	@Override
	public void ignorableWhitespace(String text) {
	}

	@Override
	public void processingInstruction(String text) {
	}

	@Override
	public void comment(String text) {
	}

	@Override
	public void docdecl(String text) {
	}

	@Override
	public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
		throw new IOException("ActiveSync WBXML has no attributes: " + name);
	}

	@Override
	public void setPrefix(String prefix, String namespace) {
	}

	@Override
	public String getPrefix(String namespace, boolean generatePrefix) {
		return null;
	}

	@Override
	public void flush() throws IOException {
		flushText();
		out.flush();
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	public String getNamespace() {
		return pendingNamespace;
	}

	@Override
	public String getName() {
		return pendingName;
	}

	@Override
	public void setFeature(String name, boolean state) {
	}

	@Override
	public boolean getFeature(String name) {
		return false;
	}

	@Override
	public void setProperty(String name, Object value) {
	}

	@Override
	public Object getProperty(String name) {
		return null;
	}

	private void flushPending(boolean withContent) throws IOException {
		if (pendingName == null) {
			return;
		}
		int id = tagId(pendingNamespace, pendingName);
		int tagPage = id / 64;
		if (tagPage != page) {
			out.write(SWITCH_PAGE);
			out.write(tagPage);
			page = tagPage;
		}
		out.write((id % 64) | (withContent ? CONTENT : 0));
		pendingName = null;
		pendingNamespace = null;
	}

	private int tagId(String namespace, String name) throws IOException {
		if (namespace != null && namespace.length() > 0) {
			Namespace ns = Namespace.fromUri(namespace);
			int id = ns != null ? CodePages.getTagId(ns, name) : -1;
			if (id < 0) {
				throw new IOException("No WBXML token for " + namespace + name);
			}
			return id;
		}
		int token = CodePages.getToken(page, name);
		if (token >= 0) {
			return page * 64 + token;
		}
		for (int p = 0; p < CodePages.pageCount(); p++) {
			token = CodePages.getToken(p, name);
			if (token >= 0) {
				return p * 64 + token;
			}
		}
		throw new IOException("No WBXML token for " + name);
	}

	/** Writes a WBXML mb_u_int32. */
	static void writeInt(OutputStream os, int value) throws IOException {
		byte[] buf = new byte[5];
		int idx = 0;
		do {
			buf[idx++] = (byte) (value & 0x7f);
			value = value >>> 7;
		} while (value != 0);
		while (idx > 1) {
			os.write(buf[--idx] | 0x80);
		}
		os.write(buf[0]);
	}
}

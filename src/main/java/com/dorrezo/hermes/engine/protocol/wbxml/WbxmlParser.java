package com.dorrezo.hermes.engine.protocol.wbxml;

import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An XmlPullParser over ActiveSync WBXML. Each tag is reported with the namespace URI of its code
 * page and its name from {@link CodePages} (a token the table lacks is reported as
 * "Unknown0xNN"), so kDOM's {@code Document.parse} builds a namespace-aware tree. Inline strings and
 * OPAQUE data are reported as TEXT (UTF-8). A tag without the content bit is an empty element tag:
 * START_TAG then END_TAG.
 */
public class WbxmlParser implements XmlPullParser {

	private InputStream in;
	/** A byte read ahead (while joining adjacent strings), or -2. */
	private int peeked = -2;
	private int eventType;
	private int page;
	private boolean emptyTag;
	private boolean pendingEnd;
	private String text;
	private String namespace;
	private String name;
	private final List<String[]> stack = new ArrayList<String[]>();

	@Override
	public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
		in = inputStream;
		peeked = -2;
		eventType = START_DOCUMENT;
		page = 0;
		emptyTag = false;
		pendingEnd = false;
		text = null;
		namespace = null;
		name = null;
		stack.clear();
		try {
			readHeader();
		} catch (IOException e) {
			throw new XmlPullParserException(e.getMessage(), this, e);
		}
	}

	@Override
	public void setInput(Reader reader) throws XmlPullParserException {
		throw new XmlPullParserException("WBXML is read from an InputStream");
	}

	private void readHeader() throws IOException {
		readByte(); // version
		int publicId = readInt();
		if (publicId == 0) {
			readInt(); // string table index of the public id
		}
		readInt(); // charset
		int stringTableLength = readInt();
		if (stringTableLength > 0) {
			throw new IOException("ActiveSync do not use String tables");
		}
	}

	@Override
	public int next() throws XmlPullParserException, IOException {
		return nextToken();
	}

	@Override
	public int nextToken() throws XmlPullParserException, IOException {
		text = null;
		if (pendingEnd) {
			pendingEnd = false;
			emptyTag = false;
			String[] top = stack.remove(stack.size() - 1);
			namespace = top[0];
			name = top[1];
			return eventType = END_TAG;
		}
		emptyTag = false;
		if (eventType == END_TAG) {
			namespace = null;
			name = null;
		}
		while (true) {
			int b = read();
			if (b == -1) {
				if (!stack.isEmpty()) {
					throw new IOException("Unexpected EOF");
				}
				return eventType = END_DOCUMENT;
			}
			switch (b) {
			case WbxmlSerializer.SWITCH_PAGE:
				page = readByte();
				if (Namespace.fromCodePage(page) == null) {
					throw new IOException("invalid sp: " + page);
				}
				break;
			case WbxmlSerializer.END: {
				if (stack.isEmpty()) {
					throw new XmlPullParserException("END without open tag", this, null);
				}
				String[] top = stack.remove(stack.size() - 1);
				namespace = top[0];
				name = top[1];
				return eventType = END_TAG;
			}
			case WbxmlSerializer.STR_I:
			case WbxmlSerializer.OPAQUE: {
				// Adjacent strings of one element are reported as one text.
				StringBuilder joined = new StringBuilder();
				do {
					joined.append(b == WbxmlSerializer.STR_I ? readString() : readOpaque());
					b = read();
				} while (b == WbxmlSerializer.STR_I || b == WbxmlSerializer.OPAQUE);
				peeked = b;
				text = joined.toString();
				return eventType = TEXT;
			}
			default:
				if ((b & 0x3f) < 5 || (b & 0x80) != 0) {
					throw new XmlPullParserException("Unsupported WBXML token 0x" + Integer.toHexString(b), this, null);
				}
				int token = b & 0x3f;
				namespace = Namespace.fromCodePage(page).uri;
				name = CodePages.getName(page, token);
				if (name == null) {
					name = "Unknown0x" + Integer.toHexString(page * 64 + token);
				}
				stack.add(new String[] { namespace, name });
				if ((b & 0x40) == 0) {
					emptyTag = true;
					pendingEnd = true;
				}
				return eventType = START_TAG;
			}
		}
	}

	private int read() throws IOException {
		if (peeked != -2) {
			int b = peeked;
			peeked = -2;
			return b;
		}
		return in.read();
	}

	private String readOpaque() throws IOException {
		int length = readInt();
		byte[] data = new byte[length];
		int off = 0;
		while (off < length) {
			int n = in.read(data, off, length - off);
			if (n < 0) {
				throw new IOException("Unexpected EOF");
			}
			off += n;
		}
		return new String(data, "UTF-8");
	}

	private int readByte() throws IOException {
		int b = read();
		if (b == -1) {
			throw new IOException("Unexpected EOF");
		}
		return b;
	}

	/** Reads a WBXML mb_u_int32. */
	private int readInt() throws IOException {
		int result = 0;
		int b;
		do {
			b = readByte();
			result = (result << 7) | (b & 0x7f);
			if (result < 0) {
				throw new IOException("Cannot be minus value");
			}
		} while ((b & 0x80) != 0);
		return result;
	}

	private String readString() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = readByte()) != 0) {
			buf.write(b);
		}
		return new String(buf.toByteArray(), "UTF-8");
	}

	@Override
	public int getEventType() {
		return eventType;
	}

	@Override
	public boolean isEmptyElementTag() throws XmlPullParserException {
		if (eventType != START_TAG) {
			throw new XmlPullParserException("not on a start tag", this, null);
		}
		return emptyTag;
	}

	@Override
	public String getNamespace() {
		return eventType == START_TAG || eventType == END_TAG ? namespace : null;
	}

	@Override
	public String getName() {
		return eventType == START_TAG || eventType == END_TAG ? name : null;
	}

	@Override
	public String getText() {
		return eventType == TEXT ? text : null;
	}

	@Override
	public char[] getTextCharacters(int[] holderForStartAndLength) {
		String t = getText();
		if (t == null) {
			holderForStartAndLength[0] = -1;
			holderForStartAndLength[1] = -1;
			return null;
		}
		holderForStartAndLength[0] = 0;
		holderForStartAndLength[1] = t.length();
		return t.toCharArray();
	}

	@Override
	public boolean isWhitespace() {
		return text != null && text.trim().length() == 0;
	}

	@Override
	public int getDepth() {
		return eventType == END_TAG ? stack.size() + 1 : stack.size();
	}

	@Override
	public String getPrefix() {
		return null;
	}

	@Override
	public void require(int type, String namespace, String name) throws XmlPullParserException {
		if (type != eventType || (namespace != null && !namespace.equals(getNamespace()))
				|| (name != null && !name.equals(getName()))) {
			throw new XmlPullParserException("expected " + TYPES[type] + " " + namespace + name
					+ " but was " + TYPES[eventType] + " " + getNamespace() + getName(), this, null);
		}
	}

	@Override
	public String nextText() throws XmlPullParserException, IOException {
		require(START_TAG, null, null);
		String result = "";
		if (next() == TEXT) {
			result = getText();
			next();
		}
		require(END_TAG, null, null);
		return result;
	}

	@Override
	public int nextTag() throws XmlPullParserException, IOException {
		next();
		if (eventType == TEXT && isWhitespace()) {
			next();
		}
		if (eventType != START_TAG && eventType != END_TAG) {
			throw new XmlPullParserException("expected a tag", this, null);
		}
		return eventType;
	}

	@Override
	public String getInputEncoding() {
		return "UTF-8";
	}

	@Override
	public int getNamespaceCount(int depth) {
		return 0;
	}

	@Override
	public String getNamespacePrefix(int pos) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getNamespaceUri(int pos) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getNamespace(String prefix) {
		return null;
	}

	@Override
	public String getPositionDescription() {
		return TYPES[eventType] + (name != null ? " " + name : "");
	}

	@Override
	public int getLineNumber() {
		return -1;
	}

	@Override
	public int getColumnNumber() {
		return -1;
	}

	@Override
	public int getAttributeCount() {
		return eventType == START_TAG ? 0 : -1;
	}

	@Override
	public String getAttributeNamespace(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getAttributeName(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getAttributePrefix(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getAttributeType(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public boolean isAttributeDefault(int index) {
		return false;
	}

	@Override
	public String getAttributeValue(int index) {
		throw new IndexOutOfBoundsException();
	}

	@Override
	public String getAttributeValue(String namespace, String name) {
		return null;
	}

	@Override
	public void defineEntityReplacementText(String entityName, String replacementText) {
	}

	@Override
	public void setFeature(String name, boolean state) {
	}

	@Override
	public boolean getFeature(String name) {
		return FEATURE_PROCESS_NAMESPACES.equals(name);
	}

	@Override
	public void setProperty(String name, Object value) {
	}

	@Override
	public Object getProperty(String name) {
		return null;
	}
}

package com.dorrezo.hermes.engine.protocol.parser;

import com.dorrezo.hermes.engine.protocol.ParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a WBXML response as a stream of events, so large item data can go straight to a file
 * instead of into a document tree. Subclasses see each element's text and its end.
 */
abstract class StreamParser {

	private final InputStream in;

	/** Namespace and name of the open elements, outermost first. */
	private final List<String[]> path = new ArrayList<String[]>();

	StreamParser(InputStream in) {
		this.in = in;
	}

	/**
	 * False when the stream is not well-formed WBXML.
	 */
	public boolean parse() throws IOException {
		try {
			XmlPullParser parser = ParserFactory.newParser(true);
			parser.setInput(in, null);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					path.add(new String[] { parser.getNamespace(), parser.getName() });
				} else if (event == XmlPullParser.TEXT && !path.isEmpty()) {
					String[] current = path.get(path.size() - 1);
					text(current[0], current[1], parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					path.remove(path.size() - 1);
					endTag(parser.getNamespace(), parser.getName());
				}
			}
			return true;
		} catch (XmlPullParserException e) {
			return false;
		} finally {
			finish();
		}
	}

	/**
	 * Name of the element enclosing the current one, or null at the root.
	 */
	protected String parent() {
		return path.size() > 1 ? path.get(path.size() - 2)[1] : null;
	}

	/**
	 * Nesting depth of the current element; the root is 1.
	 */
	protected int depth() {
		return path.size();
	}

	protected abstract void text(String namespace, String name, String text) throws IOException;

	protected void endTag(String namespace, String name) throws IOException {
	}

	/**
	 * Runs after parsing, also after a failure; releases open files.
	 */
	protected void finish() throws IOException {
	}

	static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}

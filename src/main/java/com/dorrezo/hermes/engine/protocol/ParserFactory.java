package com.dorrezo.hermes.engine.protocol;

import com.dorrezo.hermes.engine.protocol.wbxml.WbxmlParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parsers for WBXML bodies. The parser always reports each tag's namespace (its code page), which
 * the element classes need to tell same-named tags apart; the flag is kept for the callers.
 */
public final class ParserFactory {

	private ParserFactory() {
	}

	public static XmlPullParser newParser(boolean relaxed) {
		return new WbxmlParser();
	}
}

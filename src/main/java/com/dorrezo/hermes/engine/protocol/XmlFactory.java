package com.dorrezo.hermes.engine.protocol;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Plain XML parsers and serializers (kXML2). The request classes parse the XML form of a request
 * namespace-aware, because the WBXML encoder picks each tag's code page by its namespace.
 */
public final class XmlFactory {

	private static final String INDENT = "http://xmlpull.org/v1/doc/features.html#indent-output";

	private XmlFactory() {
	}

	public static XmlPullParser newPullParser(boolean namespaceAware) {
		KXmlParser parser = new KXmlParser();
		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, namespaceAware);
		} catch (XmlPullParserException e) {
			throw new IllegalStateException(e);
		}
		return parser;
	}

	public static XmlPullParser createParser(boolean namespaceAware) {
		return newPullParser(namespaceAware);
	}

	/** An XML serializer; indent asks for one element per line (for logs). */
	public static XmlSerializer newSerializer(boolean indent) {
		KXmlSerializer serializer = new KXmlSerializer();
		if (indent) {
			serializer.setFeature(INDENT, true);
		}
		return serializer;
	}

	public static XmlSerializer createSerializer(boolean indent) {
		return newSerializer(indent);
	}
}

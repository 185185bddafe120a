package com.dorrezo.hermes.engine.protocol;

import org.xmlpull.v1.XmlSerializer;

/** The XML serializer used to log a parsed response; see {@link XmlFactory#newSerializer}. */
public final class SerializerFactory {

	private SerializerFactory() {
	}

	public static XmlSerializer newSerializer(boolean indent) {
		return XmlFactory.newSerializer(indent);
	}
}

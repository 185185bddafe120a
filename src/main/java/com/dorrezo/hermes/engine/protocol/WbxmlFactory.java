package com.dorrezo.hermes.engine.protocol;

import com.dorrezo.hermes.engine.protocol.wbxml.WbxmlSerializer;

import org.xmlpull.v1.XmlSerializer;

/** Serializers that write ActiveSync WBXML from a namespace-aware tree. */
public final class WbxmlFactory {

	private WbxmlFactory() {
	}

	public static XmlSerializer newSerializer() {
		return new WbxmlSerializer();
	}
}

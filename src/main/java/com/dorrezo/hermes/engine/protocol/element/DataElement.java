package com.dorrezo.hermes.engine.protocol.element;

/** The typed data of a synchronized item (e.g. an email's properties). */
public interface DataElement {
}

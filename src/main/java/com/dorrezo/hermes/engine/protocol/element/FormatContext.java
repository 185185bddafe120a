package com.dorrezo.hermes.engine.protocol.element;

/**
 * The element whose children are being formatted. Every {@link CompositeElement} passes itself,
 * so a child can tell where it is written (e.g. inside a Sync or inside a Collection).
 */
public interface FormatContext {
}

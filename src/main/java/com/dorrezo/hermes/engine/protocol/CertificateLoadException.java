package com.dorrezo.hermes.engine.protocol;

/**
 * The client certificate for the connection could not be loaded.
 */
public class CertificateLoadException extends RuntimeException {
}

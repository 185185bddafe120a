/*
 * Unchecked exception with the standard message and cause constructors, adding no state of its
 * own.
 */
package com.dorrezo.hermes.engine.protocol.http;

public class ClientRuntimeException extends RuntimeException {
	
    public ClientRuntimeException(String message) {
        super(message);
    }

    public ClientRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClientRuntimeException(Throwable cause) {
        super(cause);
    }
}

/*
 * An IOException that carries the FailureReason supplied by the thrower, with no message or cause.
 */
package com.dorrezo.hermes.engine.failure;

import java.io.IOException;

public class StreamException extends IOException {

	final FailureReason parent;

    public StreamException(FailureReason parent) {
        super();
        this.parent = parent;
    }

}

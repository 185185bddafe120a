package com.dorrezo.hermes;

/**
 * An intent action the screen does not handle.
 */
public class UnknownActionException extends Exception {
    public UnknownActionException(String message) {
        super(message);
    }
}

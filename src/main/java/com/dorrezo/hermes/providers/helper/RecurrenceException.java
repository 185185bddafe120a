package com.dorrezo.hermes.providers.helper;

public class RecurrenceException extends Exception {
    /**
     * The constructor is package-private, so only classes in this package can create this
     * exception.
     */
    RecurrenceException(String message) {
        super(message);
    }
}

package com.dorrezo.hermes.providers.helper;

public class CalendarException extends Exception {
    /**
     * The constructor is package-private, so only classes in this package can create this
     * exception.
     */
    CalendarException(String message) {
        super(message);
    }
}

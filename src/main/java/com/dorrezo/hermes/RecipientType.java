package com.dorrezo.hermes;

/**
 * The recipient headers of a message.
 */
public enum RecipientType {
    TO, CC, BCC
}

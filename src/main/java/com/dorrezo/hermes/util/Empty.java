/*
 * Declares a final class with no fields, methods or behavior.
 */
package com.dorrezo.hermes.util;

public final class Empty {
}

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dorrezo.hermes.engine.protocol.http;

class EmptyHolder {
}

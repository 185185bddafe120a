/*
 * Declares an empty public class that has no fields or methods.
 */
package com.dorrezo.hermes.engine;

public class EngineStub {
}

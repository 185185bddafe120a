/*
 * Checked exception that carries no message or state of its own.
 */
package com.dorrezo.hermes.engine;

public class SyncEngineException extends Exception {}

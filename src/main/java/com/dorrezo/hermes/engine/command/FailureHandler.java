/*
 * Callback contract that receives a payload and the exception that failed it, and returns an int.
 */
package com.dorrezo.hermes.engine.command;

public interface FailureHandler {
	int handleFailure(Object payload, Exception reason);
}

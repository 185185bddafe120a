package com.dorrezo.hermes.engine.command;

/**
 * Receives the reply of a command run by executeAsync.
 */
public interface RequestData {

	int handlePingResponse(Object request, Object response);
}

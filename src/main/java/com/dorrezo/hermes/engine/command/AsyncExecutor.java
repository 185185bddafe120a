package com.dorrezo.hermes.engine.command;

import com.dorrezo.hermes.engine.response.HermesResponse;

/**
 * Runs a command on its own thread and hands the reply, or the failure, to the given handlers.
 */
final class AsyncExecutor extends Thread {

	private final AbstractRequest command;
	private final RequestData data;
	private final FailureHandler handler;

	AsyncExecutor(AbstractRequest command, RequestData data, FailureHandler handler) {
		this.command = command;
		this.data = data;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			HermesResponse response = command.executeWithDefaults();
			data.handlePingResponse(command.getRequest(), response);
		} catch (Exception e) {
			handler.handleFailure(command.getRequest(), e);
		}
	}
}

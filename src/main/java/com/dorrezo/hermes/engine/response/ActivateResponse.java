/*
 * Wraps the HTTP reply to an Activate command: the TextResponse base copies the headers and reads
 * any body into a string, and getCommandType reports ACTIVATE.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;

/**
 * A response to an Activate request.
 */
public class ActivateResponse extends TextResponse {
	public static final CommandType COMMAND_TYPE = CommandType.ACTIVATE;

	private static final Log LOG22 = LogFactory.getLog(ActivateResponse.class);

	public ActivateResponse(HttpResponse response) {
		super(response);
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}
}

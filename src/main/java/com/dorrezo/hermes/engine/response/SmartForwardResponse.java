/*
 * Wraps the HTTP reply to a SmartForward command; WbxmlResponse decodes any non-empty body into a
 * document during construction, and this class only adds the SMART_FORWARD command type.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;

/**
 * A response to a SmartForward request.
 */
public class SmartForwardResponse extends WbxmlResponse {
	public static final CommandType COMMAND_TYPE = CommandType.SMART_FORWARD;

	private static final Log LOG = LogFactory.getLog(SmartForwardResponse.class);

	public SmartForwardResponse(HttpResponse response) {
		super(response);
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}
}

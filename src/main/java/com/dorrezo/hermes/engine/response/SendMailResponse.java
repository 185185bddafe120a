/*
 * Represents the reply to a SEND_MAIL command. It adds no parsing of its own, so it offers only
 * what WbxmlResponse provides plus its SEND_MAIL command type.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;

import org.apache.http.HttpResponse;

public class SendMailResponse extends WbxmlResponse {
	public static final CommandType TYPE = CommandType.SEND_MAIL;
	private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(SendMailResponse.class);

	public SendMailResponse(final HttpResponse response) {
		super(response);
	}

	@Override
	public CommandType getCommandType() {
		return TYPE;
	}

}

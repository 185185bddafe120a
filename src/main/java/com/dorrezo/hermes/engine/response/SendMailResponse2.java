/*
 * Wraps the HTTP reply to a SendMail command; body handling is inherited from TextBodyResponse,
 * and this class only adds the SEND_MAIL type that getCommandType reports.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;

/**
* A response to a SendMail request.
*/
public class SendMailResponse2 extends TextBodyResponse {
	public static final CommandType COMMAND_TYPE = CommandType.SEND_MAIL;

	private static final Log LOG21 = LogFactory.getLog(SendMailResponse2.class);

	public SendMailResponse2(HttpResponse response) {
		super(response);
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}
}

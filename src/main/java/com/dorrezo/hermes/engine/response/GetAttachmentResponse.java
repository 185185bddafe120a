/*
 * Wraps the HTTP reply to a GetAttachment command as a ContentResponse, so the attachment bytes
 * stay in the entity for the caller to read through getContentStream; getCommandType reports
 * GET_ATTACHMENT.
 */
package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;

/**
 * A response to a GetAttachment request.
 */
public class GetAttachmentResponse extends ContentResponse {
	public static final CommandType COMMAND_TYPE = CommandType.GET_ATTACHMENT;

	private static final Log LOG19 = LogFactory.getLog(GetAttachmentResponse.class);

	public GetAttachmentResponse(HttpResponse response) {
		super(response);
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}
}

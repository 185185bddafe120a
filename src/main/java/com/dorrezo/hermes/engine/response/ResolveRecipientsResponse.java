package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.ResolveStatus;
import com.dorrezo.hermes.engine.protocol.wbxml.resolve.ResolveRecipients;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;

/**
 * A response to a ResolveRecipients request.
 */
public final class ResolveRecipientsResponse extends WbxmlResponse {
	public static final CommandType COMMAND_TYPE = CommandType.RESOLVE_RECIPIENTS;

	private static final Log LOG17 = LogFactory.getLog(ResolveRecipientsResponse.class);

	private ResolveRecipients result;

	/**
	 * The base constructor parses the WBXML first. When getBodyElement throws, result stays null and
	 * getRecipients returns null.
	 */
	public ResolveRecipientsResponse(HttpResponse response) {
		super(response);

		try {
			result = ResolveRecipients.parse(getBodyElement());
		} catch (RecipientWatcher exc) {
			// The result stays null when the response has no body.
		}
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}

	public ResolveRecipients getResult() {
		return result;
	}

	/**
	 * Null when no body was parsed.
	 */
	public ResolveStatus getRecipients() {
		return (result != null) ? result.recipients : null;
	}
}

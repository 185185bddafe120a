package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.command.CommandType;

import org.apache.a.b.a;
import org.apache.a.b.b;
import org.apache.http.HttpResponse;

/**
 * A response to an Activate request.
 */
public class ActivateResponse extends TextResponse {
	public static final CommandType COMMAND_TYPE = CommandType.ACTIVATE;

	private static final b LOG22 = a.a(ActivateResponse.class);

	/**
	 * TextResponse reads the whole body as text before this constructor returns.
	 */
	public ActivateResponse(HttpResponse response) {
		super(response);
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}
}

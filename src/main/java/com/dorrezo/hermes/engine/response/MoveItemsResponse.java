package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.data.move.MoveItemList;
import com.dorrezo.hermes.engine.protocol.data.move.MoveItemResult;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;

/**
 * A response to a MoveItems command.
 */
public final class MoveItemsResponse extends WbxmlResponse {
	public static final CommandType COMMAND_TYPE = CommandType.MOVE_ITEMS;

	private static final Log LOG14 = LogFactory.getLog(MoveItemsResponse.class);

	private MoveItemList result;

	/**
	 * Parsing runs only after the base constructor has read the body. When getBodyElement throws, result
	 * stays null and both getters return null.
	 */
	public MoveItemsResponse(HttpResponse response) {
		super(response);

		try {
			result = MoveItemList.parse(getBodyElement());
		} catch (RecipientWatcher exc) {
			// The result stays null when the response has no body.
		}
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}

	public MoveItemList getResult() {
		return result;
	}

	/**
	 * Null when no body was parsed.
	 */
	public MoveItemResult[] getItems() {
		return (result != null) ? result.responses : null;
	}
}

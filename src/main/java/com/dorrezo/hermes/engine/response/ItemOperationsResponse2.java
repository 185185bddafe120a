package com.dorrezo.hermes.engine.response;

import com.dorrezo.hermes.engine.protocol.RecipientWatcher;
import com.dorrezo.hermes.engine.command.CommandType;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClause;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.FilterClauseList;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.OperationResponses;
import com.dorrezo.hermes.engine.protocol.model.itemoperations.ItemOperationsStatus;

import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;

/**
 * A response to an ItemOperations request.
 */
public class ItemOperationsResponse2 extends WbxmlResponse {
	public static final CommandType COMMAND_TYPE = CommandType.ITEM_OPERATIONS;

	private static final Log LOG20 = LogFactory.getLog(ItemOperationsResponse2.class);

	private FilterClauseList result;

	/**
	 * The base constructor parses the WBXML first. When getBodyElement throws, result stays null and all
	 * getters return null.
	 */
	public ItemOperationsResponse2(HttpResponse response) {
		super(response);

		try {
			result = FilterClauseList.parse(getBodyElement());
		} catch (RecipientWatcher exc) {
			// The result stays null when the response has no body.
		}
	}

	@Override
	public CommandType getCommandType() {
		return COMMAND_TYPE;
	}

	public FilterClauseList getResult() {
		return result;
	}

	public ItemOperationsStatus getFetchResult() {
		return (result != null) ? result.fetchResult : null;
	}

	public OperationResponses getResponses() {
		return (result != null) ? result.responses : null;
	}

	/**
	 * Null when there is no result or no responses element.
	 */
	public FilterClause[] getItems() {
		OperationResponses responses = getResponses();
		return (responses != null) ? responses.items : null;
	}
}

package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

/**
 * The ItemOperations command document: Fetches or Moves in a request; the Status
 * ({@link #fetchResult}) and the Response ({@link #responses}) in a reply.
 */
public final class FilterClauseList extends RequestElement {

	public final ItemOperationsStatus fetchResult;
	public final OperationResponses responses;

	public FilterClauseList(FilterClause[] fetches) {
		this(null, null);
		addChild(fetches);
	}

	public FilterClauseList(MoveClause[] moves) {
		this(null, null);
		addChild(moves);
	}

	private FilterClauseList(ItemOperationsStatus fetchResult, OperationResponses responses) {
		this.fetchResult = fetchResult;
		this.responses = responses;
	}

	public static FilterClauseList parse(org.kxml2.kdom.Element node) {
		ItemOperationsStatus status = null;
		OperationResponses responses = null;
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			if (child.getName().equals("Status")) {
				status = ItemOperationsStatus.parse(child);
			} else if (child.getName().equals("Response")) {
				responses = OperationResponses.parse(child);
			}
		}
		return new FilterClauseList(status, responses);
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "ItemOperations";
	}
}

package com.dorrezo.hermes.engine.protocol.model.itemoperations;

import com.dorrezo.hermes.engine.protocol.element.CompositeElement;
import com.dorrezo.hermes.engine.protocol.element.Namespace;

import java.util.ArrayList;
import java.util.List;

/** The Response of an ItemOperations reply: its Fetch results ({@link #items}) and Move results ({@link #statuses}). */
public final class OperationResponses extends CompositeElement {

	public final FilterClause[] items;
	public final MoveClause[] statuses;

	private OperationResponses(FilterClause[] items, MoveClause[] statuses) {
		this.items = items;
		this.statuses = statuses;
	}

	public static OperationResponses parse(org.kxml2.kdom.Element node) {
		List<FilterClause> fetches = new ArrayList<FilterClause>();
		List<MoveClause> moves = new ArrayList<MoveClause>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (!(node.getChild(i) instanceof org.kxml2.kdom.Element)) {
				continue;
			}
			org.kxml2.kdom.Element child = (org.kxml2.kdom.Element) node.getChild(i);
			if (child.getName().equals("Fetch")) {
				fetches.add(FilterClause.parse(child));
			} else if (child.getName().equals("Move")) {
				moves.add(MoveClause.parse(child));
			}
		}
		return new OperationResponses(fetches.toArray(new FilterClause[fetches.size()]),
				moves.toArray(new MoveClause[moves.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.ITEM_OPERATIONS;
	}

	@Override
	public String getName() {
		return "Response";
	}
}

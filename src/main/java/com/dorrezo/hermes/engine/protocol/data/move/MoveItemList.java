package com.dorrezo.hermes.engine.protocol.data.move;

import com.dorrezo.hermes.engine.protocol.element.Namespace;
import com.dorrezo.hermes.engine.protocol.element.RequestElement;

import java.util.ArrayList;
import java.util.List;

/** The MoveItems command document: the Moves of a request, the Responses of a reply. */
public final class MoveItemList extends RequestElement {

	public final MoveItemSpec[] moves;
	public final MoveItemResult[] responses;

	public MoveItemList(MoveItemSpec[] moves) {
		this(moves, null);
	}

	private MoveItemList(MoveItemSpec[] moves, MoveItemResult[] responses) {
		this.moves = moves;
		addChild(moves);
		this.responses = responses;
	}

	public static MoveItemList parse(org.kxml2.kdom.Element node) {
		List<MoveItemResult> responses = new ArrayList<MoveItemResult>();
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i) instanceof org.kxml2.kdom.Element
					&& "Response".equals(((org.kxml2.kdom.Element) node.getChild(i)).getName())) {
				responses.add(MoveItemResult.parse((org.kxml2.kdom.Element) node.getChild(i)));
			}
		}
		return new MoveItemList(null, responses.toArray(new MoveItemResult[responses.size()]));
	}

	@Override
	public Namespace getNamespace() {
		return Namespace.MOVE;
	}

	@Override
	public String getName() {
		return "MoveItems";
	}
}
